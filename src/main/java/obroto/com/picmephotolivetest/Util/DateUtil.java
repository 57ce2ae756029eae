/*
 * Reads calendar fields by formatting a Date with SimpleDateFormat in the default time zone and
 * parsing the digits back to an int. Months come out 1-based ("MM" gives 1 for January). Each
 * getCurrent call reads the clock on its own, so values from separate calls come from separate
 * instants.
 */
package obroto.com.picmephotolivetest.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static int getCurrentYear(){
        // Each call builds its own formatter, so no formatter is shared between threads.
        SimpleDateFormat fm = new SimpleDateFormat("yyyy");
        Date date = new Date();
        String s = fm.format(date);
        return  Integer.parseInt(s);
    }

    public static int getCurrentMonth(){
        SimpleDateFormat fm = new SimpleDateFormat("MM");
        Date date = new Date();
        String s = fm.format(date);
        return  Integer.parseInt(s);
    }

    public static int getCurrentDay(){
        SimpleDateFormat fm = new SimpleDateFormat("dd");
        Date date = new Date();
        String s = fm.format(date);
        return  Integer.parseInt(s);
    }


    public static int getYear(Date date){
        SimpleDateFormat fm = new SimpleDateFormat("yyyy");
        String s = fm.format(date);
        return  Integer.parseInt(s);
    }

    public static int getMonth(Date date){
        SimpleDateFormat fm = new SimpleDateFormat("MM");
        String s = fm.format(date);
        return  Integer.parseInt(s);
    }

    public static int getDay(Date date){
        SimpleDateFormat fm = new SimpleDateFormat("dd");
        String s = fm.format(date);
        return  Integer.parseInt(s);
    }
}
