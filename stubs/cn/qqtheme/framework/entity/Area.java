// Stand-in for AndroidPicker's entities (cn.qqtheme.framework.entity): a named area, read by Gson
// from the app's assets/city.json.
package cn.qqtheme.framework.entity;

public abstract class Area {
    private String areaId;
    private String areaName;

    public String getName() {
        return areaName;
    }

    @Override
    public String toString() {
        return areaName;
    }
}
