/*
 * Binds a list of AppInfo entries to rows of a pinned-header list, one row per entry, showing the
 * name with an optional PID, the package name, the icon, the section letter, memory use, up to
 * four service names and a "position of total" counter. Rows are recycled through a
 * ContactViewHolder kept as each row's tag. As the scroll listener, it tells a
 * PinnedHeaderListView which position is first on each scroll. As the pinned-header adapter, it
 * then writes that position's upper-cased section letter into the header, refreshing the list
 * whenever that position changes.
 */
package com.belleren.commonreferences.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belleren.common.R;
import com.belleren.common.utils.LongUtils;
import com.belleren.common.utils.StringUtils;
import com.belleren.commonreferences.model.AppInfo;
import com.belleren.commonreferences.widgets.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class PackageAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

	private Context ctx;

	/**
	 * Position whose letter was last written to the pinned header; configurePinnedHeader compares
	 * against it to decide whether to refresh the rows.
	 */
	private int lastItem = 0;
	/**
	 * May be null; getCount treats null as empty, but getItem and getView read it directly.
	 */
	private List<AppInfo> mUserList;
	public PackageAdapter(Context aCtx, List<AppInfo> auserList) {
		ctx = aCtx;
		mUserList = auserList;
		mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {

		// A null list yields zero rows, so the list never calls getView for it.
		return mUserList == null ?0 : mUserList.size();
	}

	public Object getItem(int position) {
		return mUserList.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the list contents change.
		return position;
	}

	LayoutInflater mInflater;

	public View getView(final int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder;

		if (convertView == null) {
			// Inflating with a null root means the row's root layout_* attributes are not resolved
			// against the list.
			convertView = mInflater.inflate(R.layout.contact_item, null);
			holder = new ContactViewHolder();
			holder.titleLayout = convertView.findViewById(R.id.titleLayout);
			holder.detailLayout = convertView.findViewById(R.id.detailLayout);
			
			holder.title = convertView.findViewById(R.id.title);
			holder.tv_name = convertView.findViewById(R.id.name);
			holder.tv_process_num = convertView.findViewById(R.id.tv_process_num);
			holder.tv_process_desc = convertView.findViewById(R.id.tv_process_desc);
			holder.tv_service_num = convertView.findViewById(R.id.tv_service_num);
			holder.tv_service_desc = convertView.findViewById(R.id.tv_service_desc);
			holder.tv_memory_num = convertView.findViewById(R.id.tv_memory_num);
			holder.tv_memory_desc = convertView.findViewById(R.id.tv_memory_desc);
			holder.tv_packageName = convertView.findViewById(R.id.tv_package_name);
			
			holder.ly_service_01 = convertView.findViewById(R.id.ly_service_01);
			holder.ly_service_02 = convertView.findViewById(R.id.ly_service_02);
			holder.ly_service_03 = convertView.findViewById(R.id.ly_service_03);
			holder.ly_service_04 = convertView.findViewById(R.id.ly_service_04);
			
			holder.tv_service_01 = convertView.findViewById(R.id.tv_service_01);
			holder.tv_service_02 = convertView.findViewById(R.id.tv_service_02);
			holder.tv_service_03 = convertView.findViewById(R.id.tv_service_03);
			holder.tv_service_04 = convertView.findViewById(R.id.tv_service_04);
			
			holder.portrait = convertView.findViewById(R.id.portrait);
			holder.tv_curr_num = convertView.findViewById(R.id.tv_curr_num);
			holder.tv_total_num = convertView.findViewById(R.id.tv_total_num);

			// Keeping the holder as the tag lets recycled rows skip every findViewById lookup
			// above.
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder)convertView.getTag();
		}

		try{
			String pid = mUserList.get(position).getPid();
			String runningInfo = "";
			// The PID suffix is added only when StringUtils.hasText accepts the pid; for example,
			// "Mail" with pid "1234" shows "Mail [PID:1234]". Task and feature lists set pid to
			// "", so they show the bare name.
			if(StringUtils.hasText(pid)){
				runningInfo = " [PID:" +pid +"]";
			}
			holder.tv_name.setText(mUserList.get(position).getAppname() + runningInfo);
			holder.tv_packageName.setText(mUserList.get(position).getPackname());
			holder.portrait.setImageDrawable(mUserList.get(position).getAppicon());
			// Each row shows its own section letter in title and keeps titleLayout hidden; the
			// sticky letter for the list is drawn by the pinned header instead.
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(mUserList.get(position).getStort());
			holder.titleLayout.setVisibility(View.GONE);

			// Hidden first because a recycled row may still show the previous entry's memory; it
			// is shown again only when the total is above zero.
			holder.tv_memory_num.setVisibility(View.GONE);
			holder.tv_memory_desc.setVisibility(View.GONE);
			long memoryNum = mUserList.get(position).getTotalMemory();
			if(memoryNum > 0){
				String memoryDesc = LongUtils.formatStoreSize(memoryNum);
				holder.tv_memory_num.setText(memoryDesc);
				holder.tv_memory_num.setVisibility(View.VISIBLE);
				holder.tv_memory_desc.setVisibility(View.VISIBLE);
			}
			
			ArrayList<String> serviceList = mUserList.get(position).getServiceList();
			// Every service slot is hidden and cleared before filling, for the same reason, so a
			// row with fewer services than the last one shows no stale names.
			holder.ly_service_01.setVisibility(View.GONE);
			holder.ly_service_02.setVisibility(View.GONE);
			holder.ly_service_03.setVisibility(View.GONE);
			holder.ly_service_04.setVisibility(View.GONE);
			
			holder.tv_service_num.setVisibility(View.GONE);
			holder.tv_service_desc.setVisibility(View.GONE);
			
					
			holder.tv_service_01.setText("");
			holder.tv_service_02.setText("");
			holder.tv_service_03.setText("");
			holder.tv_service_04.setText("");
			holder.tv_service_num.setText("0");
			// The count shows the full list size, but only the first four names get a slot; with 6
			// services the count reads "6" and slots 1 to 4 show names 0 to 3.
			if(serviceList!=null && serviceList.size() > 0){
				holder.tv_service_num.setVisibility(View.VISIBLE);
				holder.tv_service_desc.setVisibility(View.VISIBLE);
				holder.tv_service_num.setText(serviceList.size() + "");
				for(int i = 0; i<serviceList.size(); i++){
					if(i==0){
						holder.ly_service_01.setVisibility(View.VISIBLE);
						holder.tv_service_01.setText(serviceList.get(i));
					}else if(i==1){
						holder.ly_service_02.setVisibility(View.VISIBLE);
						holder.tv_service_02.setText(serviceList.get(i));
					}else if(i==2){
						holder.ly_service_03.setVisibility(View.VISIBLE);
						holder.tv_service_03.setText(serviceList.get(i));
					}else if(i==3){
						holder.ly_service_04.setVisibility(View.VISIBLE);
						holder.tv_service_04.setText(serviceList.get(i));
					}
				}
			}

			// The counter is 1-based; the third row of 20 shows "3" and "20".
			holder.tv_curr_num.setText((position+1) + "");
			holder.tv_total_num.setText(this.getCount() + "");
		}catch(IndexOutOfBoundsException e){
		}

		return convertView;
	}

	/**
	 * Only swaps the reference; callers must call notifyDataSetChanged for the list to redraw.
	 */
	public void setDataSet(List<AppInfo> auserList) {
		mUserList = auserList;
	}

	public static class ContactViewHolder {
		public LinearLayout titleLayout;
		public TextView title;
		public ImageView annex_more;
		public RelativeLayout ly_more;
		public RelativeLayout detailLayout;
		public TextView tv_name;
		public TextView tv_process_num;
		public TextView tv_process_desc;
		public TextView tv_service_num;
		public TextView tv_service_desc;
		public TextView tv_memory_num;
		public TextView tv_memory_desc;
		public TextView tv_packageName;
		
		
		public RelativeLayout ly_service_01;
		public RelativeLayout ly_service_02;
		public RelativeLayout ly_service_03;
		public RelativeLayout ly_service_04;
		
		public TextView tv_service_01;
		public TextView tv_service_02;
		public TextView tv_service_03;
		public TextView tv_service_04;
		
		public TextView content;
		public ImageView portrait;
		public TextView tv_curr_num;
		public TextView tv_total_num;
		public String pid;
	}

	/**
	 * Passing the first visible position lets the list move its header and call back into
	 * configurePinnedHeader.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView)view).configureHeaderView(firstVisibleItem);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	/**
	 * Returns the same pushed-up state for every position.
	 */
	public int getPinnedHeaderState(int position) {
		return PINNED_HEADER_PUSHED_UP;

	}

	/**
	 * On a position change, notifyDataSetChanged redraws the rows before the header text is set;
	 * position must lie within the list when it is non-empty.
	 */
	public void configurePinnedHeader(View header, int position) {
		if (this.lastItem != position) {
			notifyDataSetChanged();
		}

		// With a null or empty list the header keeps its previous text.
		if (this.mUserList != null && this.mUserList.size() > 0) {
			((TextView) header.findViewById(R.id.header_text)).setText(this.mUserList.get(position).getStort().toUpperCase());
		}

		this.lastItem = position;
	}

}
