/*
 * Serializable record of one flow entry of a live room, holding its day, time, name and ord
 * values.
 */
package obroto.com.picmephotolivetest.Model;

import java.io.Serializable;

public class FlowModel implements Serializable{
    public int id;
    public int liveId;
    public String dayStr = "";
    public String timeStr = "";
    public String name = "";
    public int ord;

    /**
     * Each getter turns a null field into an empty string and stores it, so later direct field
     * reads also see "" rather than null.
     */
    public String getDayStr() {
        if(dayStr == null)
        {
            dayStr = "";
        }
        return dayStr;
    }

    public String getTimeStr() {
        if(timeStr == null)
        {
            timeStr = "";
        }
        return timeStr;
    }

    public String getName() {
        if(name == null)
        {
            name = "";
        }
        return name;
    }
}
