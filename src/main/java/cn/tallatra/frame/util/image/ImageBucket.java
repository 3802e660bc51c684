package cn.tallatra.frame.util.image;

import java.util.List;

/**
 * 图片分组
 *
 */
public class ImageBucket {

	/**
	 * 分组下的图片数量
	 */
	public int count = 0;

	/**
	 * 名称
	 */
	public String bucketName;

	/**
	 * 分组下的图片列表
	 */
	public List<ImageItem> imageList;
}
