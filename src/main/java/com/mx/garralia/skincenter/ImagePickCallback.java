package com.mx.garralia.skincenter;

/**
 * Told by SkinImagePicker when a picked picture has been cropped and saved.
 */
public interface ImagePickCallback {
	public void onImagePicked(String path);
}
