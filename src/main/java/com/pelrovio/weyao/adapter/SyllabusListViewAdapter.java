/*
 * Lists the courses of one day in the home syllabus panel, one row per SyllabusDetail. Each row
 * shows the course's period range, name, room and clock times. Rows are inflated through the given
 * activity's layout inflater and reuse a tagged ViewHolder. Clock times come from two fixed tables
 * that map class periods 1 to 11 to their start and end times.
 */
package com.pelrovio.weyao.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrovio.weyao.R;
import com.pelrovio.weyao.bean.SyllabusDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * HomeListViewAdapter makes a new instance over one day's list on each weekday redraw of the
 * panel.
 */
public class SyllabusListViewAdapter extends BaseAdapter {
    private static final String TAG = SyllabusListViewAdapter.class.getSimpleName();
    private List<SyllabusDetail> syllabusDetails;
    private Activity activity;

    public SyllabusListViewAdapter(Activity activity, List<SyllabusDetail> syllabusDetails) {
        this.activity = activity;
        // A null list becomes an empty one, so getCount returns 0 instead of failing. A non-null
        // list is kept by reference, not copied.
        this.syllabusDetails = syllabusDetails == null ? new ArrayList<SyllabusDetail>() : syllabusDetails;
    }

    @Override
    public int getCount() {
        Log.d(TAG, "getCount()");
        return syllabusDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return syllabusDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView()");
        ViewHolder viewHolder;
        // A recycled row is reused only when it carries a ViewHolder tag; otherwise the row is
        // inflated and its four text views are looked up once.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.item_syllabus, null);
            viewHolder.tvNum = (TextView) convertView.findViewById(R.id.num);
            viewHolder.tvCourseName = (TextView) convertView.findViewById(R.id.name);
            viewHolder.tvCoursePlace = (TextView) convertView.findViewById(R.id.room);
            viewHolder.tvCourseTime = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SyllabusDetail syllabusDetail = syllabusDetails.get(position);

        // Shows the period range, e.g. periods 3 to 4 as 3-4.
        viewHolder.tvNum.setText(syllabusDetail.getCourseFrom() + "-" + syllabusDetail.getCourseTo());
        viewHolder.tvCourseName.setText(syllabusDetail.getCourseName());
        viewHolder.tvCoursePlace.setText(syllabusDetail.getCoursePlace());
        viewHolder.tvCourseTime.setText(parseTime(syllabusDetail.getCourseFrom(), syllabusDetail.getCourseTo()));
        return convertView;
    }

    /**
     * Holds the four text views of one row so reuse skips findViewById.
     */
    class ViewHolder {
        TextView tvNum;
        TextView tvCourseName;
        TextView tvCoursePlace;
        TextView tvCourseTime;
    }

    /**
     * Joins the start of the first period with the end of the last, e.g. from 3 to 4 gives
     * 10:10--11:40.
     */
    private String parseTime(int from, int to) {
        return parseFromTime(from) + "--" + parseToTime(to);
    }

    // start time of the given class period
    private String parseFromTime(int from) {
        // A period outside 1 to 11 keeps the empty string, so that side of the time text is blank
        // and, for example, from 0 to 2 shows --10:00.
        String result = "";
        switch (from) {
            case 11:
                result = "20:10";
                break;
            case 10:
                result = "19:20";
                break;
            case 9:
                result = "18:30";
                break;
            case 8:
                result = "16:00";
                break;
            case 7:
                result = "15:10";
                break;
            case 6:
                result = "14:20";
                break;
            case 5:
                result = "13:30";
                break;
            case 4:
                result = "11:00";
                break;
            case 3:
                result = "10:10";
                break;
            case 2:
                result = "09:20";
                break;
            case 1:
                result = "08:30";
                break;
        }
        return result;
    }

    // end time of the given class period
    private String parseToTime(int to) {
        // Each end time is 40 minutes after the start of the same period in parseFromTime, e.g.
        // period 9 runs 18:30 to 19:10.
        String result = "";
        switch (to) {
            case 11:
                result = "20:50";
                break;
            case 10:
                result = "20:00";
                break;
            case 9:
                result = "19:10";
                break;
            case 8:
                result = "16:40";
                break;
            case 7:
                result = "15:50";
                break;
            case 6:
                result = "15:00";
                break;
            case 5:
                result = "14:10";
                break;
            case 4:
                result = "11:40";
                break;
            case 3:
                result = "10:50";
                break;
            case 2:
                result = "10:00";
                break;
            case 1:
                result = "09:10";
                break;
        }
        return result;
    }
}
