/*
 * Serializable price settings of a live room: fixed fees, on/off feature flags and three lists of
 * priced options.
 */
package obroto.com.picmephotolivetest.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveDetailPriceModel implements Serializable {
    public Integer id;

    public Integer userId;

    /**
     * This is an inner class, not a static one, so each instance is created through an enclosing
     * LiveDetailPriceModel and keeps a reference to it.
     */
    public class PriceDescModel implements Serializable
    {
        public Integer id;
        public Integer price;
        public String description;
    }
    /**
     * The four fees start at 0 rather than null, unlike the flag fields below, which stay null
     * until set.
     */
    public Integer base = 0;                                                                            //基本费用
    public Integer perPhotographer = 0;                                                                 //额外单台摄像机费用
    public Integer oneYear = 0;                                                                         //一年彩色图片保存费用
    public Integer tenYear = 0;                                                                         //十年彩色图片保存费用

    public Integer imageFunction;                                                                       //是否开启框内搜索  0代表关闭  1代表开启

    public Integer brandImage;                                                                       //是否开启品牌配图  0代表关闭  1代表开启

    public Integer game;                                                                       //游戏  0代表关闭  1代表开启

    /**
     * The option lists start empty, so callers can iterate them without a null check unless a null
     * is assigned later.
     */
    public ArrayList<PriceDescModel> pricePictureAddlist = new ArrayList<PriceDescModel>();             //项目要求 图片后期附加项目
    public Integer pictureQulityEnhance;                                                                //图像质量增强  0代表关闭  1代表开启
    public ArrayList<PriceDescModel> priceRetoucherlist = new ArrayList<PriceDescModel>();              //色彩人力修图
    public ArrayList<PriceDescModel> priceLongTermStorelist = new ArrayList<PriceDescModel>();          //图片长期存储
    public String storeTimePrice = "";
}
