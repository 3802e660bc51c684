/*
 * Builds a full-screen, black-backed ImageView in code and, once the activity exists, loads into
 * it the URL that newInstance stored in the fragment's arguments, using ImageUtil's normal image
 * type.
 */
package cn.tallatra.frame.util.image;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.tallatra.frame.util.ImageUtil;

/**
 * One page of ShowImageActivity: shows the image at one URL, whole and centred.
 */
public class ImageDetailFragment extends Fragment {
	private static final String KEY_URL = "url";

	private ImageView mImageView;

	public static ImageDetailFragment newInstance(String url) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		// The URL goes into the arguments Bundle rather than a field, so it is still there when
		// the system recreates the fragment.
		args.putString(KEY_URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built in code, so this page needs no layout file and the view is the whole
		// fragment.
		mImageView = new ImageView(getActivity());
		mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageView.setBackgroundColor(Color.BLACK);
		return mImageView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A fragment created without newInstance has no arguments, and ImageUtil is then handed a
		// null URL.
		String url = getArguments() != null ? getArguments().getString(KEY_URL) : null;
		ImageUtil.simpleLoadImage(getActivity(), url, mImageView, ImageUtil.ImageType.ImageTypeNormal);
	}
}
