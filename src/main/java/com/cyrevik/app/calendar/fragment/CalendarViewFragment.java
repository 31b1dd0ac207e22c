package com.cyrevik.app.calendar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cyrevik.app.R;
import com.cyrevik.app.calendar.adapter.CalendarAdapter;
import com.cyrevik.app.calendar.model.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One month page of the calendar pager: the weekday header and a grid of six weeks, from the week
 * holding the 1st, with each day's lunar day or label when showLunar is set.
 */
public class CalendarViewFragment extends Fragment {

    /** month runs 1 to 12. */
    public static CalendarViewFragment newInstance(int year, int month, boolean showLunar) {
        CalendarViewFragment fragment = new CalendarViewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("year", year);
        bundle.putInt("month", month);
        bundle.putBoolean("showLunar", showLunar);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_view, container, false);
        Bundle bundle = getArguments();
        GridView gridView = (GridView) view.findViewById(R.id.gridview);
        gridView.setAdapter(new CalendarAdapter(monthDays(bundle.getInt("year"), bundle.getInt("month"),
                bundle.getBoolean("showLunar"))));
        return view;
    }

    /** 42 days; weeks start on the locale's first weekday, as in MonthLableView. */
    private static List<CalendarDay> monthDays(int year, int month, boolean showLunar) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int lead = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -lead);
        List<CalendarDay> days = new ArrayList<CalendarDay>();
        for (int i = 0; i < 42; i++) {
            int dayMonth = calendar.get(Calendar.MONTH) + 1;
            days.add(new CalendarDay(calendar.get(Calendar.YEAR), dayMonth, calendar.get(Calendar.DAY_OF_MONTH),
                    dayMonth == month, showLunar));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }
}
