/*
 * Central list of server endpoints. The final *Path fields hold relative paths with no host, under
 * the liveApi/, api/ or liveApp/ prefixes. The non-final fields hold full URLs for the app server,
 * image storage, the OSS endpoint, the websocket and the Wi-Fi SD card. Only those full URLs can
 * be reassigned at runtime; the paths are compile-time constants.
 */
package obroto.com.picmephotolivetest;

public class ApiUrls {

    public final static String yuyueSavePath = "liveApi/yuyue/save";

    public final static String loginPath = "liveApi/user/login";

    public final static String videoSavePath = "liveApi/video/save";

    public final static String yuyueListPath = "liveApi/yuyue/list";

    public final static String updateImageInfoPath = "liveApi/live/updateImageInfo";

    public final static String videoDeletePath = "liveApi/video/delete";

    /**
     * Ends with a slash, and most paths here have no leading slash, so plain string concatenation
     * such as baseUrl + loginPath gives exactly one separator between them.
     */
    public static String baseUrl = "https://app-server.example/";

    public final static String liveSavePath = "liveApi/live/save";

    public final static String videoListPath = "liveApi/video/list";

    public final static String yuyueInfoPath = "liveApi/yuyue/info";

    /**
     * Like baseUrl, imageBucketUrl, holderImageUrl and ossEndpoint, this one is not final, so it can be
     * reassigned at runtime.
     */
    public static String webSocketUrl = "wss://app-server.example:443/webSocketHandler";

    public final static String liveInfoPath = "liveApi/live/info";

    public final static String userTokenPath = "liveApi/user/getTocken";

    /**
     * Sits under api/pay/ together with aliAppOrderPath and wxPreOrderPath, not under liveApi/.
     */
    public final static String aliQueryPath = "api/pay/ali/query";

    public final static String aliAppTokenGetPath = "api/aliAppToken/get";

    public final static String yuyueDeletePath = "liveApi/yuyue/delete";

    public final static String registerPath = "liveApi/user/register";

    public final static String consumeRecordCreatePath = "liveApi/busiData/creareConsumeRecord";

    public final static String ossImageCallbackPath = "liveApi/live/uploadOssImageCallback";

    /**
     * A complete image URL on a different host from imageBucketUrl, not a path meant to be joined
     * to it.
     */
    public static String holderImageUrl = "http://image-bucket-02.example/imgs/image_holder.png";

    public final static String priceGetPath = "liveApi/price/get";

    /**
     * Holds the same string as userProfilePath, so both fields name one endpoint.
     */
    public final static String getUserPath = "api/user/getUser";

    public final static String inviBonusListPath = "liveApi/inviBonus/list";

    public final static String consumeRecordListPath = "liveApi/consumeRecord/list";

    public final static String aliAppOrderPath = "api/pay/ali/getAppOrderStr";

    public final static String liveCurrentVersionPath = "liveApi/live/currentVersion";

    /**
     * Ends with a slash like baseUrl, so appending a key that has no leading slash gives exactly
     * one separator.
     */
    public static String imageBucketUrl = "http://image-bucket-01.example/";

    /**
     * The Aliyun OSS endpoint that LiveRoomActivity and ManualUploadAdapter upload photos to.
     */
    public static String ossEndpoint = "http://oss-cn-shenzhen.aliyuncs.com";

    public final static String uploadVodAuthPath = "api/aliAppToken/getUploadVodAuth";

    public final static String wxPreOrderPath = "api/pay/wx/preOrder";

    public final static String teamFindUserPath = "liveApi/team/findUser";

    /**
     * Unlike most paths, this one, teamDeletePath and teamSavePath begin with a slash.
     */
    public final static String teamListPath = "/liveApi/team/list";

    public final static String teamDeletePath = "/liveApi/team/delete";

    public final static String liveStatisticsPath = "liveApi/live/statistics";

    public final static String batchUpdateImageTagPath = "liveApi/live/batchUpdateImageTag";

    public final static String liveInvitationCodePath = "api/user/getLiveUserInvitationCode";

    public final static String consumeHistoryPath = "liveApi/consumeRecord/historyConsume";

    public final static String allImgOriginNamePath = "liveApi/live/getAllImgOriginName";

    public final static String batchDeleteImagePath = "liveApi/live/batchDeleteImage";

    public final static String sendVerificationCodePath = "api/verificationCode/sendVerificationCode";

    public final static String liveUploadImagePath = "liveApi/live/uploadImage";

    public final static String userProfilePath = "api/user/getUser";

    public final static String liveListPath = "liveApi/live/list";

    public final static String liveDeleteImagePath = "liveApi/live/deleteImage";

    public final static String teamSavePath = "/liveApi/team/save";

    public final static String saveUserPath = "api/user/saveUser";

    public final static String bindInvitationCodePath = "api/user/bindUserInvitationCode";

    public final static String batchUpdateShowStatePath = "liveApi/live/batchUpdateShowStateFormApp";

    public final static String showImageCountPath = "liveApi/live/getShowImageCount";

    public final static String printSendPath = "api/print/send";

    public final static String printListPath = "api/print/list";

    /**
     * The only path under liveApp/ rather than liveApi/ or api/.
     */
    public final static String instructionsPagePath = "liveApp/instructions";

    /**
     * The Wi-Fi SD card's web page (a device on the card's own Wi-Fi), assignable like webSocketUrl.
     */
    public static String wifiSdcardUrl = "http://192.168.4.1/";
}

