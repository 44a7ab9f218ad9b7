/*
 * Lists the comment texts of one live score, one row per comment, and reuses inflated rows through
 * a ViewHolder kept in each row's tag. A null score or a null comment list counts as zero rows, so
 * the list shows empty.
 */
package com.dravaren.prediction.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravaren.prediction.R;
import com.dravaren.prediction.models.LiveScore;

public class MatchCommentsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private LiveScore liveScore;
	
	public MatchCommentsAdapter(Context context, LiveScore liveScore) {
		this.context = context;
		this.liveScore = liveScore;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return liveScore != null && liveScore.getComments() != null ? liveScore.getComments().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return liveScore != null && liveScore.getComments() != null ? liveScore.getComments().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if(converView == null) {
			viewHolder = new ViewHolder();
			converView = inflater.inflate(R.layout.list_item_comments, parent, false);
			viewHolder.commenTextView = (TextView)converView.findViewById(R.id.list_item_comments_comment);
			converView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)converView.getTag();
		}
		// This runs only for positions below getCount, which is non-zero only when the score and
		// its comment list are non-null.
		viewHolder.commenTextView.setText(liveScore.getComments().get(position).getComment());
		return converView;
	}

	/**
	 * Kept as the row's tag so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView commenTextView;
	}
}
