// Stand-in for AndroidPicker's AddressPicker (cn.qqtheme.framework.picker): a dialog of province,
// city and county wheels, each following the one before it, that hands back the picked three.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.entity.Area;
import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.popup.ConfirmPopup;

/**
 * The wheels here are platform NumberPickers and always open at the first province, city and
 * county; AndroidPicker's AddressPicker draws its own wheel views and can preselect an address
 * through setSelectedItem, which this stub lacks.
 */
public class AddressPicker extends ConfirmPopup {
    private final ArrayList<Province> provinces;
    private NumberPicker provinceWheel, cityWheel, countyWheel;
    private OnAddressPickListener listener;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        super(activity);
        this.provinces = provinces;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout row = newRow();
        provinceWheel = addWheel(row, null);
        cityWheel = addWheel(row, null);
        countyWheel = addWheel(row, null);
        fill(provinceWheel, provinces);
        provinceWheel.setOnValueChangedListener((picker, oldVal, newVal) -> fillCities());
        cityWheel.setOnValueChangedListener((picker, oldVal, newVal) -> fillCounties());
        fillCities();
        return row;
    }

    private Province province() {
        return provinces.isEmpty() ? null : provinces.get(provinceWheel.getValue());
    }

    private City city() {
        Province province = province();
        return province == null || province.getCities().isEmpty() ? null : province.getCities().get(cityWheel.getValue());
    }

    private void fillCities() {
        Province province = province();
        fill(cityWheel, province == null ? new ArrayList<City>() : province.getCities());
        fillCounties();
    }

    private void fillCounties() {
        City city = city();
        fill(countyWheel, city == null ? new ArrayList<County>() : city.getCounties());
    }

    /** Shows the areas' names on a wheel, starting at the first. */
    private static void fill(NumberPicker wheel, List<? extends Area> areas) {
        String[] names = new String[Math.max(1, areas.size())];
        names[0] = "";
        for (int i = 0; i < areas.size(); i++) names[i] = areas.get(i).getName();
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(0);
    }

    @Override
    protected void onSubmit() {
        City city = city();
        if (listener != null && city != null && !city.getCounties().isEmpty()) {
            listener.onAddressPicked(province(), city, city.getCounties().get(countyWheel.getValue()));
        }
    }

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }
}
