package app.net;

/**
 * This app's link to WeChat, made by WeChatApiFactory.
 */
public interface WeChatApi {

    boolean isWeChatInstalled();

    boolean isWeChatApiSupported();

    boolean register(String appId);

    boolean sendRequest(WxRequest.Req req);
}
