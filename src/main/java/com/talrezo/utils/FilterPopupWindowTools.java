/*
 * Shows a list of strings in a PopupWindow and reports the chosen row. It opens either as a
 * drop-down under a view or pinned at the top-right of a layout. Each show call first runs
 * initPopupWindow. That builds a new window and list, unless one is still showing, in which case
 * it dismisses that one and reuses it. On a click the window closes. If the anchor is a TextView,
 * its text becomes the chosen string. The MyOnItemClick callback, when set, gets the same
 * arguments.
 */
package com.talrezo.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.briretia.weichat.R;

import java.util.ArrayList;
import java.util.List;

public class FilterPopupWindowTools implements OnItemClickListener {

	/**
	 * Null until a show method runs, so dismiss must not be called before the first show.
	 */
	private PopupWindow popupWindow;
	private Context context;
	private View contentView;
	private ListView lv_filter;
	/**
	 * Size passed to every PopupWindow that getPop builds.
	 */
	private int width,height;
	/**
	 * Items of the last drop-down; onItemClick looks up the clicked row's position in this list.
	 */
	private List<String> allSelectors=new ArrayList<String>();
	/**
	 * Anchor from the last showAsDropDown; its text is replaced on selection when it is a
	 * TextView.
	 */
	private View v;
	private MyOnItemClick itemClick;

	public MyOnItemClick getItemClick() {
		return itemClick;
	}

	public void setItemClick(MyOnItemClick itemClick) {
		this.itemClick = itemClick;
	}
	/**
	 * Only stores the size; no window or list exists until a show method runs.
	 */
	public FilterPopupWindowTools(Context context,int width,int height) {
		this.context=context;
		this.width=width;
		this.height=height;
		this.allSelectors=allSelectors;
	}
	/**
	 * Either branch leaves lv_filter pointing at the list inside the current popupWindow, which
	 * both show methods rely on.
	 */
	private void initPopupWindow() {
		if (popupWindow!=null&&popupWindow.isShowing())
		{
			popupWindow.dismiss();
		}
		else
		{
			getPop();
		}
	}

	/**
	 * Inflates filterpoplist and takes lv_filter's layout params, or new MATCH_PARENT ones. It
	 * applies them to the root view with top gravity. The cast needs those params to be
	 * LinearLayout.LayoutParams. The true argument makes the new window focusable.
	 */
	private void getPop() {
		contentView = View.inflate(context, R.layout.filterpoplist, null);
		lv_filter=contentView.findViewById(R.id.lv_filter);
		LayoutParams layouparams=lv_filter.getLayoutParams();
		if (layouparams==null)
		{
			layouparams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}
		((LinearLayout.LayoutParams) layouparams).gravity = Gravity.TOP;
		contentView.setLayoutParams(layouparams);
		popupWindow = new PopupWindow(contentView, width,height, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});       
	 }
	 /** 
     * 显示在右上角 对应Gravity.RIGHT | Gravity.TOP 
     *  
     * @param layout 父布局 
     */  
    public void showAtLocation(LinearLayout layout) {
    	// Pins the window to the layout's top-right corner with no offset. The flags below are set
    	// after showing, and update() applies them.
    	initPopupWindow();
    	popupWindow.showAtLocation(layout, Gravity.RIGHT | Gravity.TOP, 0, 0);
        popupWindow.setFocusable(true); // 是否具备获取焦点的能力 
        popupWindow.setOutsideTouchable(true); // 是否具备触摸外面的能力 
        popupWindow.update(); 
    } 
    /** 
     * 跟view下方外切<br> 
     *    
     * 
     */  
    public void showAsDropDown(View v,List<String> allSelectors) {
    	// initPopupWindow runs first because it may replace lv_filter. The adapter and this click
    	// listener are then attached to the current list before the window opens below v.
    	initPopupWindow();
        this.v=v;
        PopMenuAdapter_01 adapter=new PopMenuAdapter_01(allSelectors);
        this.allSelectors=allSelectors;
        lv_filter.setAdapter(adapter);
        lv_filter.setOnItemClickListener(this);
    	popupWindow.showAsDropDown(v);
        popupWindow.setFocusable(true); // 是否具备获取焦点的能力 
        popupWindow.setOutsideTouchable(true); // 是否具备触摸外面的能力 
        popupWindow.update();
    }  
    public void dismiss()
    {
    	popupWindow.dismiss();
    }
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The window closes before the anchor text and callback are handled. The callback fires
		// only for clicks coming from the lv_filter list.
		dismiss();
		if (v!=null&& v instanceof TextView) {
			((TextView) v).setText(allSelectors.get(arg2));
		}
		if (arg0.getId()==R.id.lv_filter) {
			if (itemClick!=null) {
				itemClick.onItemClick(arg0, arg1, arg2, arg3);;
			}
		} 
	}
	 /**
	  * Adapter over the list it was built with. Rows use simple_textview and are recycled through
	  * a ViewHolder stored as the view tag.
	  */
	 class  PopMenuAdapter_01  extends  BaseAdapter {

		 List<String> allSelectors;
		
		 public PopMenuAdapter_01(List<String> allSelectors) {
			this.allSelectors=allSelectors; 	
		}
		@Override
		public int getCount() {
			return allSelectors.size();
		}

		@Override
		public Object getItem(int position) {
			return allSelectors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled convertView already carries its holder, so only new rows are inflated and
			// searched for their views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.simple_textview, null);
				holder.tv=convertView.findViewById(R.id.tv_name);
				holder.colorlayout= convertView.findViewById(R.id.colorlayout);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(allSelectors.get(position));
			return convertView;
		}
		
		private class ViewHolder {
			TextView tv;
			LinearLayout colorlayout;
		}
	}
	
	 /**
	  * Receives the four click arguments unchanged, after the popup has closed and the anchor text
	  * is set.
	  */
	 public  interface  MyOnItemClick
	 {
		 public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3);
	 }
	 
}
