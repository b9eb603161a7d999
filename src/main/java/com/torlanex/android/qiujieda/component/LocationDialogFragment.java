/*
 * Lets the user choose a province and then a city from the school database, and posts the choice
 * as an EventLocationSelect. onCreate loads the province names and reads the starting selection
 * from the arguments. In build(), selecting a province on the first spinner reloads the city
 * spinner from the database. OK resolves both names back to items before posting and closing. The
 * database connection opened in onCreate is closed in onStop.
 */
package com.torlanex.android.qiujieda.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.baidu.mobstat.StatService;
import com.torlanex.android.qiujieda.R;
import com.torlanex.android.qiujieda.adapter.SpinnerAdapter;
import com.torlanex.android.qiujieda.db.DBService;
import com.torlanex.android.qiujieda.db.model.CityItem;
import com.torlanex.android.qiujieda.db.model.LocationItem;
import com.torlanex.android.qiujieda.db.model.ProvinceItem;
import com.torlanex.android.qiujieda.event.EventLocationSelect;
import com.torlanex.android.qiujieda.utils.Utils;
import com.lm.android.librarys.styled_dialogs_library.BaseDialogFragment;
import com.lm.android.librarys.styled_dialogs_library.SimpleDialogFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

public class LocationDialogFragment extends SimpleDialogFragment {
    private Context context;
    private DBService dbService;

    private String[] provinces;
    private String[] cities;

    private SpinnerAdapter provinceAdapter;
    private SpinnerAdapter cityAdapter;

    private Spinner province;
    private Spinner city;

    /**
     * Position in the province spinner. Position 0 is treated as having no city.
     */
    private int currentProvince = 0;
    /**
     * Starts as a city id taken from the arguments, default -1. The first province callback turns
     * it into a list index and then resets it to 0.
     */
    private int currentCity = 0;

    /**
     * Cities of the selected province, in spinner order. OK uses it to map the chosen position
     * back to an id.
     */
    private List<CityItem> currentCityList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();

        currentProvince = getArguments().getInt("currentProvince", 0);
        currentCity = getArguments().getInt("currentCity", -1);

        dbService = new DBService(context, Utils.DBType.SchoolDB);

        // Placeholder names shown if the database yields no provinces.
        provinces = new String[1];
        provinces[0] = getString(R.string.location_unkonw_provinces);

        cities = new String[1];
        cities[0] = getString(R.string.location_unkonw_location);

        initDatas();
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(), this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), this.getClass().getSimpleName());
    }

    private void initDatas() {
        List<ProvinceItem> tmpList = dbService.findProvinces();

        // A null or empty query keeps the one-entry placeholder array.
        if (tmpList != null && tmpList.size() > 0) {
            provinces = new String[tmpList.size()];

            for (int i = 0; i < tmpList.size(); i++) {
                provinces[i] = tmpList.get(i).name;
            }
        }
    }

    @SuppressWarnings("rawtypes")
    @SuppressLint("InflateParams")
    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        builder.setTitle(R.string.select_location);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.dialog_select_location, null);

        province = (Spinner) view.findViewById(R.id.province);
        city = (Spinner) view.findViewById(R.id.city);

        provinceAdapter = new SpinnerAdapter(context, provinces);
        cityAdapter = new SpinnerAdapter(context, cities);

        province.setAdapter(provinceAdapter);
        city.setAdapter(cityAdapter);

        // Setting the selection fires onItemSelected, which fills the city spinner for the
        // starting province.
        province.setSelection(currentProvince);

        province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentProvince = position;

                // Looks the province up by its displayed name to get the id used for the city
                // query.
                ProvinceItem provinceItem = dbService.findProvinceByName(provinces[position]);

                currentCityList = dbService.findCitysByProvinceId(provinceItem.id);

                if (currentCityList != null) {
                    cities = new String[currentCityList.size()];

                    for (int i = 0; i < currentCityList.size(); i++) {
                        cities[i] = currentCityList.get(i).name;

                        // Matches the id given in the arguments. For example, if the city with id
                        // 12 is third in the list, currentCity becomes 2 and that city is
                        // preselected.
                        if (currentCityList.get(i).id == currentCity) {
                            currentCity = i;
                        }
                    }

                    cityAdapter.refresh(cities);

                    city.setSelection(currentCity);
                } else {
                    cities = new String[1];
                    cities[0] = getString(R.string.location_unkonw_location);
                    cityAdapter.refresh(cities);

                    city.setSelection(0);
                }

                // Reset so that later province changes select the first city instead of repeating
                // the initial match.
                currentCity = 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        builder.setView(view);
        builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

        builder.setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The province is read from the spinner's live position. currentProvince only
                // decides whether a city is included.
                ProvinceItem provinceItem = dbService.findProvinceByName(provinces[province.getSelectedItemPosition()]);
                CityItem cityItem = null;

                if (currentProvince == 0) {
                    cityItem = null;
                } else {
                    // The city is fetched again by id so that the posted LocationItem holds a full
                    // database record.
                    cityItem = dbService.findCityById(currentCityList.get(city.getSelectedItemPosition()).id);
                }

                LocationItem locationItem = new LocationItem(provinceItem, cityItem);

                EventBus.getDefault().post(new EventLocationSelect(locationItem));

                dismiss();
            }
        });

        return builder;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Paired with the DBService opened in onCreate.
        dbService.close();
    }
}
