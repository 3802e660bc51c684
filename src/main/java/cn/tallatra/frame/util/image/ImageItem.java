package cn.tallatra.frame.util.image;

import java.io.Serializable;

/** 
 * 内存中获取到的图片列表
 * */

public class ImageItem implements Serializable {

	/**
	 * 图片ID
	 */
	public String imageId;
	
	/**
	 * 缩略图路径
	 */
	public String thumbnailPath;
	
	/**
	 * 原图路径
	 */
	public String imagePath;
	
	/**
	 * 是否被选中
	 */
	public boolean isSelected = false;
}
