/*
 * Lets the user pick a country, then a state, then a city through three tabs that share one list
 * and one adapter. Tapping a row stores the choice for the current tab, clears every level below
 * it and moves to the next tab. Selecting a tab reloads the list from LocationHelper using the
 * parent level's key. An optional locationInfo argument preselects the matching country on first
 * display. Confirm hands the three choices, any of which may be null, to the
 * OnRegionSelectListener and closes the dialog.
 */
package com.s.video.library.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.s.video.library.R;
import com.s.video.library.adapter.RegionAdapter;
import com.s.video.library.application.App;
import com.s.video.library.data.LocationHelper;
import com.s.video.library.entity.KeyValue;
import com.s.video.library.entity.LocationInfo;
import com.s.video.library.listener.NoDoubleClickListener;

import java.util.List;

public class RegionSelectDialog extends DialogFragment implements TabLayout.OnTabSelectedListener, AdapterView.OnItemClickListener {
    private LocationInfo locationInfo = null;
    private RegionAdapter regionAdapter;
    private TabLayout tabView;
    private ListView listView;
    private Button confirmBt;
    private View emptyView;
    private OnRegionSelectListener regionSelectListener;
    /**
     * Row position of the choice on each tab, -1 while nothing is chosen; it is passed to the
     * adapter and the list as the row to highlight and scroll to.
     */
    private int mSelectCountryPosition = -1;
    private int mSelectStatePosition = -1;
    private int mSelectCityPosition = -1;

    private KeyValue mSelectCountry, mSelectState, mSelectCity;

    public void setRegionSelectListener(OnRegionSelectListener regionSelectListener) {
        this.regionSelectListener = regionSelectListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_region_select, container, false);
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialogView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, after onCreateView has returned the layout. The three tabs are
        // added before the tab listener is registered, so the first tab's automatic selection
        // fires no callback and the country list must be loaded explicitly.
        View dialogView = super.getView();
        Bundle arguments = super.getArguments();
        if (null != arguments) {
            locationInfo = arguments.getParcelable("locationInfo");
        }
        tabView = dialogView.findViewById(R.id.dialog_region_select_tab_view);
        listView = dialogView.findViewById(R.id.dialog_region_select_list_view);
        confirmBt = dialogView.findViewById(R.id.dialog_region_select_confirm_bt);
        emptyView = dialogView.findViewById(R.id.dialog_region_select_empty_view);
        regionAdapter = new RegionAdapter(App.mContext);
        tabView.addTab(getNewTab(R.string.lab_country));
        tabView.addTab(getNewTab(R.string.lab_state));
        tabView.addTab(getNewTab(R.string.lab_city));
        listView.setAdapter(regionAdapter);
        findAllCountry();
        initListener();

    }

    private void findAllCountry() {
        LocationHelper helper = new LocationHelper();
        List<KeyValue> datas = helper.queryAllCountry();
        // The preset country is matched by name against each row's value, and only while no
        // country position is set. Returning to the country tab therefore keeps the user's later
        // choice instead of the preset.
        if (null != locationInfo && mSelectCountryPosition == -1) {
            int size = datas.size();
            for (int index = 0; index < size; index++) {
                KeyValue keyValue = datas.get(index);
                if (keyValue.getValue().equals(locationInfo.getCountryName())) {
                    mSelectCountryPosition = index;
                    mSelectCountry = keyValue;
                    break;
                }
            }
        }
        regionAdapter.onRefresh(datas, mSelectCountryPosition);
        listView.setSelection(mSelectCountryPosition);

    }

    private void findStatesByCountryID(String countryID) {
        LocationHelper helper = new LocationHelper();
        List<KeyValue> datas = helper.queryStatesByCountryID(countryID);
        // Reuses the stored position, which the row-click handler resets to -1 whenever a higher
        // level changes.
        regionAdapter.onRefresh(datas, mSelectStatePosition);
        listView.setSelection(mSelectStatePosition);
    }

    private void findCitesByStateID(String stateID) {
        LocationHelper helper = new LocationHelper();
        List<KeyValue> datas = helper.queryCitesByStateID(stateID);
        regionAdapter.onRefresh(datas, mSelectCityPosition);
        listView.setSelection(mSelectCityPosition);
    }

    private TabLayout.Tab getNewTab(int id) {
        TabLayout.Tab tab = tabView.newTab().setText(id);
        tab.view.setBackgroundResource(R.drawable.android_ripple_style);
        return tab;
    }


    private void initListener() {
        listView.setOnItemClickListener(this);
        tabView.addOnTabSelectedListener(this);
        emptyView.setOnClickListener(new ClickListener());
        confirmBt.setOnClickListener(new ClickListener());

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Which level a row belongs to comes from the tab currently selected, not from the row.
        // The tab label becomes the level name, a line break and the chosen value.
        KeyValue item = (KeyValue) parent.getItemAtPosition(position);
        String selectStr;
        int selectPosition = tabView.getSelectedTabPosition();
        if (selectPosition == 0) {
            this.mSelectCountry = item;
            this.mSelectCountryPosition = position;
            selectStr = getString(R.string.lab_country) + "\n" + item.getValue();
            tabView.getTabAt(selectPosition).setText(selectStr);
            // A new country invalidates the state and city, so both are cleared and their labels
            // reset. Then the state tab is selected, which loads its list through onTabSelected.
            this.mSelectState = null;
            this.mSelectStatePosition = -1;
            tabView.getTabAt(1).setText(R.string.lab_state);
            this.mSelectCity = null;
            this.mSelectCityPosition = -1;
            tabView.getTabAt(2).setText(R.string.lab_city);
            tabView.getTabAt(1).select();
        } else if (selectPosition == 1) {
            this.mSelectState = item;
            this.mSelectStatePosition = position;
            selectStr = getString(R.string.lab_state) + "\n" + item.getValue();
            tabView.getTabAt(selectPosition).setText(selectStr);
            this.mSelectCity = null;
            this.mSelectCityPosition = -1;
            tabView.getTabAt(2).setText(R.string.lab_city);
            tabView.getTabAt(2).select();
        } else if (selectPosition == 2) {
            this.mSelectCity = item;
            this.mSelectCityPosition = position;
            selectStr = getString(R.string.lab_city) + "\n" + item.getValue();
            // On the city tab only the highlight changes and no tab switch follows, because city
            // is the last level.
            regionAdapter.onRefresh(mSelectCityPosition);
            tabView.getTabAt(selectPosition).setText(selectStr);
        }

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int selectPosition = tabView.getSelectedTabPosition();
        if (selectPosition == 0) {
            findAllCountry();
        } else if (selectPosition == 1) {
            //根据国家查询所有的省份
            String countryID = this.mSelectCountry == null ? String.valueOf(Integer.MAX_VALUE) : this.mSelectCountry.getKey();
            findStatesByCountryID(countryID);
        } else if (selectPosition == 2) {
            //查询所有的城市
            String stateID = this.mSelectState == null ? String.valueOf(Integer.MAX_VALUE) : this.mSelectState.getKey();
            findCitesByStateID(stateID);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    public class ClickListener extends NoDoubleClickListener {

        @Override
        public void onNoDoubleClick(View view) {
            // Tapping the empty area closes the dialog without calling the listener; only the
            // confirm button reports the selection.
            if (view.getId() == R.id.dialog_region_select_empty_view) {
                RegionSelectDialog.this.dismissAllowingStateLoss();
            } else if (view.getId() == R.id.dialog_region_select_confirm_bt) {
                if (null != regionSelectListener) {
                    regionSelectListener.regionSelect(mSelectCountry, mSelectState, mSelectCity);
                }
                RegionSelectDialog.this.dismissAllowingStateLoss();
            }
        }
    }

    public interface OnRegionSelectListener {
        void regionSelect(KeyValue country, KeyValue state, KeyValue city);
    }


}
