/*
 * Supplies the menu grid's tiles from a fixed pair of icon and label resources, with the app_ids
 * string deciding the layout. When app_ids contains "INV", the invoice tile comes first and the HR
 * sign tile second. Otherwise the HR sign tile moves to the first position and the second tile
 * gets no image or text. A tile's click listener matches its shown label against the two label
 * strings to start MainListActivity or HrSignMainActivity.
 */
package com.jalrenex.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrenex.app.R;
import com.jalrenex.app.activity.HrSignMainActivity;
import com.jalrenex.app.activity.MainListActivity;
import com.jalrenex.app.utils.CustomDialog;

public class MenuImageAdapter extends BaseAdapter {
	private Context context;
	private String app_ids;

    /**
     * These field arrays only set getCount; getView builds its own copies, so the INV swap never
     * changes them.
     */
    private Integer[] images = {
            R.drawable.icon_1,
            R.drawable.icon_hr_sign
    };
	
    private Integer[] texts = {
    		R.string.invoice,
    		R.string.hr_train_sign
    	};
	
	
	/**
	 * Constructor
	 * 
	 * @param c
	 *            the context
	 */
	public MenuImageAdapter(Context c, String appIds) {
		context = c;
		
		app_ids = appIds;
	}

	/**
	 * return the number of the images count
	 */
	@Override
	public int getCount() {
		// Always 2, so the grid shows two cells even when app_ids hides the invoice tile.
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		// The position itself serves as both item and id; there is no separate data object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * return the view of the current image
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Fresh local copies are built on each call and shadow the fields, so the swap below
		// always starts from the default order.
		Integer[] images = {
				R.drawable.icon_1,
				R.drawable.icon_hr_sign
		};
		Integer[] texts = {
				R.string.invoice,
				R.string.hr_train_sign
		};

		// Example: app_ids "INV,HR" keeps both tiles in order, while "" or "HR" gives -1 and puts
		// HR sign at 0 with zeros at 1. app_ids must not be null, because indexOf is called on it.
		if(app_ids.indexOf("INV") == -1){//not find the INV
        	images[0] = R.drawable.icon_hr_sign;
        	texts[0] = R.string.hr_train_sign;
			images[1] = 0;
			texts[1] = 0;
        }

		ImgTextWrapper itw;
		if (convertView == null) {

			itw = new ImgTextWrapper();
			
			// load the resource file and set the image view
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.activity_list_menu_item, null);
			convertView.setTag(itw);
			// Padding is in pixels, 15 on each side.
			convertView.setPadding(15, 15, 15, 15);
		} else {
			itw = (ImgTextWrapper) convertView.getTag();
		}

		// image
		itw.imageView = convertView.findViewById(R.id.MenuActivityImage);
		// A resource id of 0 marks the blank slot; both the image and the text are skipped there,
		// so that cell keeps whatever its inflated or recycled view already showed.
		if (images[position] != 0) {
			itw.imageView.setBackgroundResource(images[position]);
		}
		
		// text
		itw.textView = convertView.findViewById(R.id.MenuActivityText);
		// The image array, not the text array, decides whether text is set; both arrays hold 0 in
		// the same slot.
		if (images[position] != 0) {
			itw.textView.setText(texts[position]);
		}

		convertView.setOnClickListener(clickListener);
		return convertView;
	}
	
	/**
	 * the menu click listener
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tiles are told apart by their displayed label, so a tile whose label matches neither
			// string starts nothing.
			TextView tv = v.findViewById(R.id.MenuActivityText);
			String tvValue = tv.getText().toString();
			
			String text_invoice = v.getContext().getResources().getString(R.string.invoice);
			String text_hr = v.getContext().getResources().getString(R.string.hr_train_sign);
			
			if(tvValue.equals(text_invoice)){
				Intent in = new Intent(v.getContext(), MainListActivity.class);
				// NEW_TASK is needed because the view's context comes from the application context
				// passed in by MenuActivity, not from an Activity.
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				v.getContext().startActivity(in);
			}
			
			if(tvValue.equals(text_hr)){
				Intent in = new Intent(v.getContext(), HrSignMainActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				v.getContext().startActivity(in);
			}
		}
	};

	/**
	 * A plain AlertDialog with title_alert, the given message, and OK and cancel buttons that only
	 * close it.
	 */
	private static void showErrorAlertDialog(Activity mActivity, int stringId) {
        AlertDialog alertDialog = new AlertDialog.Builder(mActivity).setTitle(R.string.title_alert)
                .setMessage(stringId)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancle, null)
                .create();
        alertDialog.show();
    }
    
    /**
     * Shows the same title, message and buttons through CustomDialog; a null activity shows
     * nothing.
     */
    private static void showAlertDialog(Activity mActivity, int stringId){
        if(mActivity != null){
          CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
          builder.setMessage(stringId);
          builder.setTitle(R.string.title_alert);
          builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
          builder.setNegativeButton(R.string.cancle,
                            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
          builder.create().show();
        }
    }
}
