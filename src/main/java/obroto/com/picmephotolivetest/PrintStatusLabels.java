/*
 * Builds a new map on every call, from each of the four PrintStatus codes to a Chinese display
 * label, so a caller may change its copy without affecting other callers.
 */
package obroto.com.picmephotolivetest;

import java.util.HashMap;
import java.util.Map;

public abstract class PrintStatusLabels {

    public static Map<Integer, String> getPrintStatusLabels(){
        Map<Integer, String> printStatusLabels = new HashMap<>();
        printStatusLabels.put(AppConstants.PrintStatus.NEW, "新照片，待处理");
        printStatusLabels.put(AppConstants.PrintStatus.SUBMITTING, "提交打印中");
        printStatusLabels.put(AppConstants.PrintStatus.SUBMITTED, "已提交打印");
        printStatusLabels.put(AppConstants.PrintStatus.CANCELLED, "已取消");
        return printStatusLabels;
    }
}
