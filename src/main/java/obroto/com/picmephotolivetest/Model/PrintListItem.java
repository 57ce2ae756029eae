/*
 * Holds one photo in a print list: its thumbnail, image paths, file name, copy count, state code,
 * id and checked flag. A static counter shared by every instance feeds top(), which gives an item
 * a sort key larger than any key handed out before it. compareTo orders items by that key from
 * highest to lowest, so a sorted list shows the most recently topped item first.
 */
package obroto.com.picmephotolivetest.Model;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import obroto.com.picmephotolivetest.PrintStatusLabels;

public class PrintListItem implements Comparable<PrintListItem> {
    /**
     * Shared across all items and not reset in this class; each top() call raises it by one, so
     * from a fresh start, topping A and then B gives A order 1 and B order 2.
     */
    public static Integer topCounter = 0;

    private Integer showStateFromApp;

    public Integer getShowStateFromApp() {
        return showStateFromApp;
    }

    public void setShowStateFromApp(Integer showStateFromApp) {
        this.showStateFromApp = showStateFromApp;
    }

    // 赋予当前最大的序号，使该项排在最前
    public void top(){
        topCounter = topCounter + 1;
        setOrder(topCounter);
    }

    private Bitmap thumbImg;
    /**
     * Starts at 0, so an item that was never topped sorts after every topped item; compareTo
     * throws NullPointerException if setOrder(null) was called.
     */
    private Integer order = 0;
    private String img;
    private String imgMin;
    private String fileName;
    private Integer printNum;
    private Integer state;
    private Integer imageId;
    private boolean check;

    public PrintListItem() {
    }
    public PrintListItem(Bitmap thumbImg, String fileName, Integer printNum, Integer state, boolean check) {
        this.thumbImg = thumbImg;
        this.fileName = fileName;
        this.printNum = printNum;
        this.state = state;
        this.check = check;
    }
    public Bitmap getThumbImg() {
        return thumbImg;
    }
    public void setThumbImg(Bitmap thumbImg) {
        this.thumbImg = thumbImg;
    }

    public Integer getOrder() { return order; }
    public void setOrder(Integer order) { this.order = order; }

    /**
     * Maps the state code to a display label through the map returned by PrintStatusLabels.
     */
    public String getStateStr(){
        return PrintStatusLabels.getPrintStatusLabels().get(getState());
    }
    public String getImg() {
        return img;
    }
    public void setImg(String img) {
        this.img = img;
    }
    public String getFileName() {
        return fileName;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public Integer getPrintNum() {
        return printNum;
    }
    public void setPrintNum(Integer printNum) {
        this.printNum = printNum;
    }
    public Integer getState() { return state; }

    public void setState(Integer state) { this.state = state; }

    public Integer getImageId() {
        return imageId;
    }

    public void setImageId(Integer imageId) {
        this.imageId = imageId;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getImgMin() {
        return imgMin;
    }

    public void setImgMin(String imgMin) {
        this.imgMin = imgMin;
    }

    // 按序号降序排列
    @Override
    public int compareTo(@NonNull PrintListItem printListItem) {
        // Negates the ascending comparison: orders 5 and 3 give -(1) = -1, so 5 sorts before 3.
        return -order.compareTo(printListItem.getOrder());
    }
}
