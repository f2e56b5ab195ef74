/*
 * Holds one menu tile's image and label views, kept as the tile's tag.
 */
package com.jalrenex.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * the wrapper Class
 */
class ImgTextWrapper {
	ImageView imageView;
	TextView textView;
}
