/*
 * Wraps a device control protocol: each public method turns its arguments into a command body
 * through CommandBody and sends it with a numeric command code over a handle from NetCore. A
 * session starts with one of the CMD_LoginAndConnect overloads, which returns the handle the other
 * senders take, and CMD_Disconnect closes it. Each sender reports only whether the send went
 * through; on a negative send result it closes the handle itself before returning false, so the
 * caller must not reuse that handle. Replies are not read by the senders; GET_CMD_RESULT turns
 * reply bytes into a JSONObject, accepting either semicolon-separated quoted assignments or plain
 * JSON text. A few senders clamp or replace out-of-range arguments, and some send several commands
 * in a fixed order.
 */
package com.utils;

import com.ndk.api.NetCore;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CmdUtil {
    /**
     * Inclusive length bounds used by CheckDevicePassword; they are public and not final, so
     * changing them alters password validation for every caller in the process.
     */
    public static int PWDMAXLENGTH = 31;
    public static int PWDMINLENGTH = 3;
    /**
     * Only ASCII letters and digits; the pattern also accepts the empty string, so the length
     * bounds are what reject short input.
     */
    public static String PWDSYNTAX = "^[0-9a-zA-Z]*$";

    /**
     * A valid ID is the literal prefix, six digits, a dash and five capital letters:
     * "INEW-123456-ABCDE" matches, while "INEW-12345-ABCDE" or a lowercase tail fails.
     */
    public static String DEVICEIDSYNTAX = "^INEW-[0-9]{6,6}-[A-Z]{5,5}$";

    /**
     * 获取SDK版本号
     * 
     * @return
     */
    public static String getSDKVersion() {
        // Fixed string held in this class; it is not read from the device or from NetCore.
        return "1.0.5";
    }

    /**
     * 检查设备ID是否合法
     * 
     * @param deviceId
     * @return
     */
    public static boolean CheckDeviceID(String deviceId) {
        // String.matches must cover the whole string and the pattern cannot match an empty one, so
        // the length check adds nothing; a null deviceId throws NullPointerException rather than
        // returning false.
        if (deviceId.length() > 0 && deviceId.matches(DEVICEIDSYNTAX))
            return true;
        else
            return false;
    }

    /**
     * 检查密码是否合法
     * 
     * @param password
     * @return
     */
    public static boolean CheckDevicePassword(String password) {
        // With the default fields, "abc" passes, "ab" fails on length, a 32-character string fails
        // on length, and "ab-c" fails the pattern; null throws NullPointerException.
        if (password.matches(PWDSYNTAX) == true && 
            password.length() >= PWDMINLENGTH &&
            password.length() <= PWDMAXLENGTH) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 发送AirKiss数据
     * 
     * @param ssid
     * @param pwd
     * @param encryptType
     * @param times
     */
    public static void CMD_Set_AirKiss(String ip, String deviceId, String ssid, String pwd, int encryptType, int times) {
        // Blocks the calling thread for the whole broadcast, so it should not be called from a
        // thread that must stay responsive.
        try {
            String inputData = "";

            // An empty password overrides whatever encryptType the caller gave with 1;
            // CMD_Set_WIFI applies the same rule.
            if ("".equals(pwd)) {
                encryptType = 1;
            }

            // The body is built once and the identical string is reused for every repetition.
            inputData = CommandBody.SET_WIFI_CMD_BODY(encryptType, ssid, pwd, 2);

            // Repeats the packet ten times per unit of times, 300 ms apart: times = 2 gives 20
            // sends over about 6 seconds, and times of 0 or less sends nothing.
            for (int i = 0; i < times * 10; i++) {
                NetCore.AirKissSendData(ip, deviceId, inputData);

                Thread.sleep(300);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 连接设备并登录
     * 
     * @param deviceId
     * @param pwd
     * @param any
     * @return Socket定义
     */
    public static int CMD_LoginAndConnect(String deviceId, String pwd, Object any) {
        // NMConnect yields a handle, negative on failure; this overload connects by device ID.
        int socket = NetCore.NMConnect(deviceId, any);

        // Any negative value from NetCore is reported to the caller as -1.
        if(socket<0)return -1;

        // The login body carries only the password here; the IP overload below also puts the
        // device ID into it.
        String message = CommandBody.LOGIN_CMD_BODY(pwd);

        // Login goes out under command code 68; if that send fails the connected handle is closed
        // here, so a caller never receives a handle it would have to clean up.
        if(NetCore.NMSendCmd(socket, 68, message, message.length())<0){
            CMD_Disconnect(socket);
            return -1;
        }
            
        // A non-negative return means the login request was sent, not that the device accepted the
        // password; this method neither waits for nor inspects any reply.
        return socket;
    }

    /**
     * 连接局域网络设备并登录
     * 
     * @param ip
     *            ,地址192.168.3.60(局域网使用)
     * @param pwd
     * @param any
     * @return Socket定义
     */
    public static int CMD_LoginAndConnect(String ip, String pwd, String deviceId, Object any) {
        // Same sequence as the device-ID overload, but the connection is made to an address and
        // the login body carries both device ID and password.
        int socket = NetCore.NMConnect(ip, any);

        if(socket<0)return -1;

        String message = CommandBody.LOGIN_CMD_BODY(deviceId, pwd);

        if(NetCore.NMSendCmd(socket, 68, message, message.length())<0){
            CMD_Disconnect(socket);
            return -1;
        }
            
        return socket;
    }

    /**
     * 连接设备
     * 
     * @param deviceId
     * @param any
     */
    public static void CMD_connect(String deviceId, Object any) {
        // Connects without logging in and returns nothing, so the handle NMConnect produces is not
        // available to the senders or to CMD_Disconnect.
        NetCore.NMConnect(deviceId, any);
    }

    /**
     * 断开连接
     * 
     * @param socket
     *            socket定义
     */
    public static void CMD_Disconnect(int socket) {
        // Each sender in this class calls this after a failed send, so a handle may already be
        // closed by the time a method returns false.
        NetCore.NMDisConnect(socket);
    }

    /**
     * 得到设备系统信息
     * 
     * @param socket
     *            socket定义
     * @return 发送是否成功
     */
    public static boolean CMD_Get_SysInfo(int socket) {
        String sData = CommandBody.GET_SYSINFO_CMD_BODY();
        // Pattern shared by the senders below: build the body, send it with its code and the
        // body's String length, and on a negative result close the handle and return false; true
        // only means the request left, no reply is awaited.
        int ret = NetCore.NMSendCmd(socket, 706, sData, sData.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /***
     * 请求视频快照
     * 
     * @param socket
     *            socket定义
     * @param imgQuality
     *            10-90
     * @return 发送是否成功
     */
    public static boolean CMD_Get_CurrentPicture(int socket, int imgQuality) {
        // Clamps quality into 10..90 before the body is built: 5 becomes 10, 95 becomes 90, and 50
        // is sent unchanged.
        if (imgQuality < 10) {
            imgQuality = 10;
        } else if (imgQuality > 90) {
            imgQuality = 90;
        }

        String sData = CommandBody.GET_CURRENTPIC3_CMD_BODY(imgQuality);

        // The clamped value, not the caller's, is what the snapshot body carries under code 386.
        int ret = NetCore.NMSendCmd(socket, 386, sData, sData.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }

        return true;
    }

    /**
     * 获取视频模式
     * 
     * @param socket
     *            socket定义
     * @return 发送是否成功
     */
    public static boolean CMD_Get_ImageTone(int socket) {
        String sData = CommandBody.GET_VIDEOMODE_CMD_BODY();
        // Read and write of this setting use the neighbouring codes 518 and 520.
        int ret = NetCore.NMSendCmd(socket, 518, sData, sData.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 设置视频模式
     * 
     * @param socket
     *            socket定义
     * @param imageTone
     *            0：明亮 1：正常 2：柔和
     * @return 发送是否成功
     */
    public static boolean CMD_Set_ImageTone(int socket, int imageTone) {
        // Any value other than 0, 1 or 2 is replaced by 1 rather than rejected, so 7 sends the
        // same body as 1.
        if (imageTone != 0 && imageTone != 1 && imageTone != 2) {
            imageTone = 1;
        }

        String sData = CommandBody.SET_VIDEOMODE_CMD_BODY(imageTone);

        int ret = NetCore.NMSendCmd(socket, 520, sData, sData.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 获取是否启用镜像翻转
     * 
     * @param socket
     *            socket定义
     * @return 发送是否成功
     */
    public static boolean CMD_Get_ImageInversion(int socket) {
        String str = CommandBody.GET_VIDEOFLIP_CMD_BODY();
        int ret = NetCore.NMSendCmd(socket, 514, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 启用或关闭镜像翻转
     * 
     * @param socket
     *            socket定义
     * @param enable
     *            启用标志
     * @return 发送是否成功
     */
    public static boolean CMD_Set_ImageInversionEnable(int socket, boolean enable) {
        // The flag is handed to CommandBody as a boolean; how it is encoded in the body is decided
        // there.
        String str = CommandBody.SET_VIDEOFLIP_CMD_BODY(enable);
        int ret = NetCore.NMSendCmd(socket, 516, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 设备改名和修改访问密码
     * 
     * @param socket
     *            socket定义
     * @param userRight
     *            超级用户/只可访问
     * @param user
     *            设备名称
     * @param pwd
     *            密码
     * @return 发送是否成功
     */
    public static boolean CMD_Set_UserPassword(int socket, int userRight, String user, String pwd) {
        // A userRight other than 0 or 1 falls back to 1 instead of failing, so -1 and 5 both send
        // 1.
        if (userRight != 0 && userRight != 1) {
            userRight = 1;
        }
        String str = CommandBody.SET_USRINFO_CMD_BODY(userRight, user, pwd);
        int ret = NetCore.NMSendCmd(socket, 712, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 获取设备WIFI信息
     * 
     * @param socket
     *            socket定义
     * @return 发送是否成功
     */
    public static boolean CMD_Get_WIFI(int socket) {
        String str = CommandBody.GET_WIFI_CMD_BODY();
        int ret = NetCore.NMSendCmd(socket, 646, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 修改设备的WIFI信息
     * 
     * @param socket
     *            socket定义
     * @param ssid
     *            WIFI名称
     * @param pwd
     *            密码
     * @param encType
     *            加密类型
     * @return 发送是否成功
     */
    public static boolean CMD_Set_WIFI(int socket, String ssid, String pwd, int encType) {
        // Same empty-password rule as CMD_Set_AirKiss: encType becomes 1, and the trailing 2 is
        // the same constant AirKiss passes to the body builder.
        if ("".equals(pwd)) {
            encType = 1;
        }
        String str = CommandBody.SET_WIFI_CMD_BODY(encType, ssid, pwd, 2);
        int ret = NetCore.NMSendCmd(socket, 648, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 获取SD卡信息
     * 
     * @param socket
     *            socket定义
     * @return 发送是否成功
     */
    public static boolean CMD_Get_SDInfo(int socket) {
        String str = CommandBody.GET_SD_INFO_CMD_BODY();
        int ret = NetCore.NMSendCmd(socket, 722, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 格式化SD卡
     * 
     * @param socket
     *            socket定义
     * @return 发送是否成功
     */
    public static boolean CMD_Set_SDFormat(int socket) {
        String str = CommandBody.SET_SD_FORMAT_CMD_BODY();
        // Formatting is one send with a fixed body; nothing here asks for confirmation or checks
        // the card state first.
        int ret = NetCore.NMSendCmd(socket, 724, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 获取已存储的邮件服务器信息
     * 
     * @param socket
     *            socket定义
     * @return 发送是否成功
     */
    public static boolean CMD_Get_EmailInfo(int socket) {
        String str = CommandBody.GET_EMAIL_CMD_BODY();
        int ret = NetCore.NMSendCmd(socket, 728, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 设置邮件信息
     * 
     * @param socket
     *            socket定义
     * @param server
     *            server
     * @param sender
     *            sender
     * @param user
     *            user
     * @param pwd
     *            pwd
     * @param receiver
     *            receiver
     * @param port
     *            port
     * @param ssl
     *            ssl
     * @param tls
     *            tls
     * @return 发送是否成功
     */
    public static boolean CMD_Set_EmailInfo(int socket, String server, String sender, String user, String pwd,
            String receiver, int port, String ssl, boolean tls) {
        // "" + ssl leaves a String as it is except that null becomes the text "null"; tls reaches
        // the body builder as a boolean, unlike the test method below.
        String str = CommandBody.SET_EMAIL_CMD_BODY(server, sender, user, pwd, receiver, port, "" + ssl, tls);
        int ret = NetCore.NMSendCmd(socket, 730, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 测试邮件信息
     *
     * @param socket
     *            socket定义
     * @param server
     *            server
     * @param sender
     *            sender
     * @param user
     *            user
     * @param pwd
     *            pwd
     * @param receiver
     *            receiver
     * @param ssl
     *            ssl
     * @param port
     *            port
     * @param tls
     *            tls
     * @return 发送是否成功
     */
    public static boolean CMD_Test_EmailInfo(int socket, String server, String sender, String user, String pwd,
            String receiver, String ssl, int port, boolean tls) {
        // The test variant takes ssl before port, the reverse of the setter, and sends tls as
        // text: true becomes "0", false becomes "1"; port becomes its decimal text, so 465 is sent
        // as "465".
        String tlsInt = "1";
        if (tls) {
            tlsInt = "0";
        }
        String str = CommandBody
                .SET_EMAIL_TEST_CMD_BODY(server, sender, user, pwd, receiver, ssl, "" + port, tlsInt);
        int ret = NetCore.NMSendCmd(socket, 732, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 得到设备时间信息
     *
     * @param socket
     *            socket定义
     * @return 发送是否成功
     */
    public static boolean CMD_Get_DateTime(int socket){
        // Uses code 718, the same code CMD_Get_Time sends with a different body.
        String str = CommandBody.GET_DEV_TIME_CMD_BODY();
        int ret = NetCore.NMSendCmd(socket, 718, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }


    /**
     * 设置设备时间信息
     * @param socket
     * @param date
     * @param times
     * @return 发送是否成功
     */
    public static boolean CMD_Set_DateTime(int socket, String date, String times){
        // date and times are passed through as text; their format is whatever the caller supplies.
        String str = CommandBody.SET_DEV_TIME_CMD_BODY(date, times);
        int ret = NetCore.NMSendCmd(socket, 720, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 设置设备的巡航信息
     * @param socket
     * @param enable
     * @param cruismap
     * @param preset
     * @param enablePreset
     * @return 发送是否成功
     */
    public static boolean CMD_Set_PTZ_Info(int socket, boolean enable, int cruismap, Boolean preset,
                                           boolean enablePreset) {
        // A negative cruismap is sent as 0, so -3 becomes 0; preset is a boxed Boolean and reaches
        // CommandBody unchanged, null included.
        String str = CommandBody.SET_PTZ_CMD_BODY(enable, ( ( cruismap < 0 ) ? 0 : cruismap ), preset, enablePreset);
        int ret = NetCore.NMSendCmd(socket, 776, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 得到设备的转动信息
     * @param socket
     * @return 发送是否成功
     */
    public static boolean CMD_Get_PTZ_Info(int socket) {
        String str = CommandBody.GET_PTZ_CMD_BODY();
        int ret = NetCore.NMSendCmd(socket, 774, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 设置设备到预定位置
     * @param socket
     * @return 发送是否成功
     */
    public static boolean CMD_Set_PTZ_Point(int socket){
        String str = CommandBody.SET_PTZ_POINT_CMD_BODY();
        // Sends under 776, the same code CMD_Set_PTZ_Info uses; the two differ only in the body
        // CommandBody builds.
        int ret = NetCore.NMSendCmd(socket, 776, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }


    /**
     * 设置设备的移动
     * @param socket
     * @param action 0 : 上 1 : 下 2 : 左 3 : 右
     * @param stepNumber
     * @return 发送是否成功
     */
    public static boolean CMD_Set_Motion(int socket, int action, Float stepNumber) {
        // action is not range-checked against the Javadoc's 0..3, and stepNumber is a boxed Float
        // passed through as is, null included.
        String str = CommandBody.SET_MOTION_CMD_BODY(action, stepNumber);
        int ret = NetCore.NMSendCmd(socket, 772, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 获取报警信息
     * @param socket
     * @return 发送是否成功
     */
    public static boolean CMD_Get_MotionDetect_Info(int socket) {
        String str = CommandBody.GET_MD_CMD_BODY();
        // The motion-detect read, motion-follow read and region read share code 578 and differ
        // only in body; their setters share 580 the same way.
        int ret = NetCore.NMSendCmd(socket, 578, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 启用或禁用报警功能
     * @param socket
     * @param enable
     * @return 发送是否成功
     */
    public static boolean CMD_Set_MotionDetect_Enabled(int socket, boolean enable) {
        String str = CommandBody.SET_MD_CMD_BODY(enable);
        int ret = NetCore.NMSendCmd(socket, 580, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 设置侦测敏感度
     * @param socket
     * @param sensitive
     * @return 发送是否成功
     */
    public static boolean CMD_Set_MotionDetect_Sensitivities(int socket, int sensitive) {
        // Clamps sensitivity into 0..3: 5 becomes 3, -1 becomes 0, and 2 is sent unchanged.
        if (sensitive > 3) {
            sensitive = 3;
        } else if (sensitive < 0) {
            sensitive = 0;
        }

        String str = CommandBody.SET_MD_SCENE_CMD_BODY(sensitive);

        int ret = NetCore.NMSendCmd(socket, 582, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 读取镜头自动跟踪开关状态
     * @param socket
     * @return 发送是否成功
     */
    public static boolean CMD_Get_MotionFollow_Enabled(int socket) {
        String str = CommandBody.GET_MF_CMD_BODY();
        int ret = NetCore.NMSendCmd(socket, 578, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 启用或禁用移动追踪功能
     * @param socket
     * @param enable
     * @return 发送是否成功
     */
    public static boolean CMD_Set_MotionFollow_Info(int socket, boolean enable) {
        String str = CommandBody.SET_MF_CMD_BODY(enable);
        int ret = NetCore.NMSendCmd(socket, 580, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 获取运动报警开关状态
     * @param socket
     * @return 发送是否成功
     */
    public static boolean CMD_Get_MotionDetectAlarmSwitch(int socket) {
        String str = "";
        // Five reads under code 854 for indices 1 to 5, one per alarm switch named in the inline
        // comments, sent strictly in that order.
        str = CommandBody.GET_REC_MDREC_CMD_BODY(1);
        // 邮件报警
        int ret = NetCore.NMSendCmd(socket, 854, str, str.length());
        // Stops at the first failed send: earlier requests have already gone out and the handle is
        // closed, so the remaining switches are never asked for.
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        str = CommandBody.GET_REC_MDREC_CMD_BODY(2);
        // SD卡报警
        ret = NetCore.NMSendCmd(socket, 854, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        str = CommandBody.GET_REC_MDREC_CMD_BODY(3);
        // 声音报警
        ret = NetCore.NMSendCmd(socket, 854, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        str = CommandBody.GET_REC_MDREC_CMD_BODY(4);
        // 邮件附件运动录像
        ret = NetCore.NMSendCmd(socket, 854, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        str = CommandBody.GET_REC_MDREC_CMD_BODY(5);
        // 邮件附件静态截图
        ret = NetCore.NMSendCmd(socket, 854, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;

    }

    /**
     * 设置运动报警邮件参数：邮件开关，SD开关，声音开关，邮件附带运动录像开关，邮件附带静态图片开关
     * @param socket
     * @param enableEmail
     * @param enableSD
     * @param enableVoice
     * @param enableAttachVideo
     * @return 发送是否成功
     */
    public static boolean CMD_Set_MotionDetectAlarmEnabled(int socket, boolean enableEmail, boolean enableSD,
                                                           boolean enableVoice, boolean enableAttachVideo) {
        // Writes the same five switches in order 1 to 5; if a send fails partway, the earlier
        // writes have already been sent and the rest are skipped.
        String str = CommandBody.SET_REC_MDREC_CMD_BODY(1, enableEmail);
        // 邮件报警
        int ret = NetCore.NMSendCmd(socket, 854, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        str = CommandBody.SET_REC_MDREC_CMD_BODY(2, enableSD);
        // SD卡报警
        ret = NetCore.NMSendCmd(socket, 854, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        str = CommandBody.SET_REC_MDREC_CMD_BODY(3, enableVoice);
        // 声音报警
        ret = NetCore.NMSendCmd(socket, 854, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        str = CommandBody.SET_REC_MDREC_CMD_BODY(4, enableAttachVideo);
        // 邮件附件运动录像
        ret = NetCore.NMSendCmd(socket, 854, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        // Switch 5 has no parameter of its own and is set to enableEmail && enableSD: email on
        // with SD off sends false, and only both on sends true.
        str = CommandBody.SET_REC_MDREC_CMD_BODY(5, ( enableEmail && enableSD ));
        // 邮件附件静态截图
        ret = NetCore.NMSendCmd(socket, 854, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;

    }

    /**
     * 得到运动录像区域参数
     * @param socket
     * @return 发送是否成功
     */
    public static boolean CMD_Get_MotionDetect_Region(int socket) {
        String str = CommandBody.GET_AREA_MDREC_CMD_BODY();
        int ret = NetCore.NMSendCmd(socket, 578, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 设置运动录像区域
     * @param socket
     * @param cells
     * @return 发送是否成功
     */
    public static boolean CMD_Set_MotionDetect_Region(int socket, int[] cells) {
        // Fewer than 30 cells returns false before any send, and unlike a failed send this early
        // return leaves the handle open; cells beyond 30 are passed to CommandBody as they are.
        if (cells.length < 30) {
            return false;
        }
        String str = CommandBody.SET_AREA_MDREC_CMD_BODY(cells);

        int ret = NetCore.NMSendCmd(socket, 580, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 获取设备的SD录像计划
     * @param socket
     * @return 发送是否成功
     */
    public static boolean CMD_Get_VideoRecord_Plan(int socket) {
        String str = CommandBody.GET_REC_PLAN_CMD_BODY();
        int ret = NetCore.NMSendCmd(socket, 834, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 按预设方案设置录像计划：0 全部关闭，1 全部开启，2 除第0、6天外开启，3 仅第0、6天开启
     * @param socket
     * @param videoRecordPlanRequest
     * @return 发送是否成功
     */
    public static boolean CMD_Set_VideoRecord_Plan(int socket, int videoRecordPlanRequest) {
        // Seven day entries indexed 0 to 6; each preset below fills all of them before anything is
        // sent.
        String[] rpWeekPlans = new String[7];

        // Preset 2 turns days 0 and 6 off and the rest on, preset 3 does the reverse; any other
        // number returns false with nothing sent and the handle left open.
        switch (videoRecordPlanRequest) {
        case 0:
            for (int i = 0; i < rpWeekPlans.length; i++) {
                rpWeekPlans[i] = "none";
            }
            break;
        case 1:
            for (int i = 0; i < rpWeekPlans.length; i++) {
                rpWeekPlans[i] = "0~96";
            }
            break;
        case 2:
            for (int i = 0; i < rpWeekPlans.length; i++) {
                if (i == 0 || i == 6) {
                    rpWeekPlans[i] = "none";
                } else {
                    rpWeekPlans[i] = "0~96";
                }
            }
            break;
        case 3:
            for (int i = 0; i < rpWeekPlans.length; i++) {
                if (i == 0 || i == 6) {
                    rpWeekPlans[i] = "0~96";
                } else {
                    rpWeekPlans[i] = "none";
                }
            }
            break;
        default:
            return false;
        }

        // Code 840 goes out first with a parameter body and the plan follows under 836; if the
        // first send fails, the plan is never sent.
        String str = CommandBody.SET_REC_PARA_CMD_BODY();
        int ret = NetCore.NMSendCmd(socket, 840, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }

        // Each entry gets its index as a prefix: preset 2 gives "-week0 none" for index 0 and
        // "-week3 0~96" for index 3.
        for (int i = 0; i < rpWeekPlans.length; i++) {
            rpWeekPlans[i] = "-week" + i + " " + rpWeekPlans[i];
        }

        str = CommandBody.SET_REC_PLAN_CMD_BODY(rpWeekPlans[0], rpWeekPlans[1], rpWeekPlans[2], rpWeekPlans[3],
                rpWeekPlans[4], rpWeekPlans[5], rpWeekPlans[6]);
        ret = NetCore.NMSendCmd(socket, 836, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }

        return true;
    }

    /**
     * 按每天启动停止时间设置SD录像计划，false：该天为none，时间设为0~96
     * @param socket
     * @param videos
     * @return 发送是否成功
     */
    public static boolean CMD_Set_VideoRecord_Plan(int socket, boolean[] videos) {
        String[] rpWeekPlans = new String[7];

        // Fewer than seven flags returns false with nothing sent, and flags past index 6 are
        // ignored; true maps to "0~96" and false to "none".
        if (videos.length < 7) {
            return false;
        }

        for (int i = 0; i < rpWeekPlans.length; i++) {
            rpWeekPlans[i] = videos[i] ? "0~96" : "none";
        }

        // Same two-step sequence as the preset overload: the 840 parameter send first, then the
        // plan under 836.
        String str = CommandBody.SET_REC_PARA_CMD_BODY();
        int ret = NetCore.NMSendCmd(socket, 840, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }

        for (int i = 0; i < rpWeekPlans.length; i++) {
            rpWeekPlans[i] = "-week" + i + " " + rpWeekPlans[i];
        }

        str = CommandBody.SET_REC_PLAN_CMD_BODY(rpWeekPlans[0], rpWeekPlans[1], rpWeekPlans[2], rpWeekPlans[3],
                rpWeekPlans[4], rpWeekPlans[5], rpWeekPlans[6]);
        ret = NetCore.NMSendCmd(socket, 836, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }

        return true;
    }

    /**
     * 直接设置录像计划
     * @param socket
     * @param rpWeekPlans
     * @return 发送是否成功
     */
    public static boolean CMD_Set_VideoRecord_Plan(int socket, String[] rpWeekPlans) {
        // Each day's text is used as the caller gives it; only the first seven entries count, and
        // a shorter array returns false without sending.
        if (rpWeekPlans.length < 7) {
            return false;
        }

        String str = CommandBody.SET_REC_PARA_CMD_BODY();
        int ret = NetCore.NMSendCmd(socket, 840, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }

        // The prefixed text is written back into the caller's array, so passing the same array
        // again would add the "-weekN " prefix a second time.
        for (int i = 0; i < 7; i++) {
            rpWeekPlans[i] = "-week" + i + " " + rpWeekPlans[i];
        }

        str = CommandBody.SET_REC_PLAN_CMD_BODY(rpWeekPlans[0], rpWeekPlans[1], rpWeekPlans[2], rpWeekPlans[3],
                rpWeekPlans[4], rpWeekPlans[5], rpWeekPlans[6]);
        ret = NetCore.NMSendCmd(socket, 836, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }

        return true;
    }

    /**
     * 获取设备的录像计划
     * @param socket
     * @return 发送是否成功
     */
    public static boolean CMD_Get_AlarmVideoRecord_Time(int socket) {
        // Shares code 854 with the alarm switch reads and writes; only the body decides which
        // setting is read.
        String str = CommandBody.GET_ALERT_TIME_CMD_BODY();
        int ret = NetCore.NMSendCmd(socket, 854, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 按预设方案设置报警录像时间片：0 全部关闭，1 全部开启，2 除第0、6天外开启，3 仅第0、6天开启
     * @param socket
     * @param alertTimeRequst
     * @return 发送是否成功
     */
    public static boolean CMD_Set_AlarmVideoRecord_Time(int socket, int alertTimeRequst) {
        String[] atWeekPlans = new String[7];

        // Same four presets as the int overload of CMD_Set_VideoRecord_Plan, with the same
        // false-and-no-send result for any other number.
        switch (alertTimeRequst) {
        case 0:
            for (int i = 0; i < atWeekPlans.length; i++) {
                atWeekPlans[i] = "none";
            }
            break;
        case 1:
            for (int i = 0; i < atWeekPlans.length; i++) {
                atWeekPlans[i] = "0~96";
            }
            break;
        case 2:
            for (int i = 0; i < atWeekPlans.length; i++) {
                if (i == 0 || i == 6) {
                    atWeekPlans[i] = "none";
                } else {
                    atWeekPlans[i] = "0~96";
                }
            }
            break;
        case 3:
            for (int i = 0; i < atWeekPlans.length; i++) {
                if (i == 0 || i == 6) {
                    atWeekPlans[i] = "0~96";
                } else {
                    atWeekPlans[i] = "none";
                }
            }
            break;
        default:
            return false;
        }

        // Unlike the record plan setters there is no preceding 840 send; the prefixed days go out
        // in a single 854 command.
        for (int i = 0; i < atWeekPlans.length; i++) {
            atWeekPlans[i] = "-week" + i + " " + atWeekPlans[i];
        }

        String str = CommandBody.SET_ALERT_TIME_CMD_BODY(atWeekPlans[0], atWeekPlans[1], atWeekPlans[2], atWeekPlans[3],
                atWeekPlans[4], atWeekPlans[5], atWeekPlans[6]);

        int ret = NetCore.NMSendCmd(socket, 854, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }

        return true;
    }

    /**
     * 按每天启动停止时间设置报警录像计划，false：该天为none，时间设为0~96
     * @param socket
     * @param videos
     * @return 发送是否成功
     */
    public static boolean CMD_Set_AlarmVideoRecord_Time(int socket, boolean[] videos) {
        // Fewer than seven flags returns false without sending; flags beyond index 6 are ignored,
        // true maps to "0~96" and false to "none".
        if (videos.length < 7) {
            return false;
        }
        String[] atWeekPlans = new String[7];

        for (int i = 0; i < atWeekPlans.length; i++) {
            atWeekPlans[i] = videos[i] ? "0~96" : "none";
        }

        for (int i = 0; i < atWeekPlans.length; i++) {
            atWeekPlans[i] = "-week" + i + " " + atWeekPlans[i];
        }

        String str = CommandBody.SET_ALERT_TIME_CMD_BODY(atWeekPlans[0], atWeekPlans[1], atWeekPlans[2], atWeekPlans[3],
                atWeekPlans[4], atWeekPlans[5], atWeekPlans[6]);

        int ret = NetCore.NMSendCmd(socket, 854, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }

        return true;
    }

    /**
     * 直接设置报警录像时间片
     * @param socket
     * @param atWeekPlans
     * @return 发送是否成功
     */
    public static boolean CMD_Set_AlarmVideoRecord_Time(int socket, String[] atWeekPlans) {
        if (atWeekPlans.length < 7) {
            return false;
        }
        // Overwrites the caller's array entries with their "-weekN " prefixed form, as the
        // String[] record plan overload does.
        for (int i = 0; i < 7; i++) {
            atWeekPlans[i] = "-week" + i + " " + atWeekPlans[i];
        }

        String str = CommandBody.SET_ALERT_TIME_CMD_BODY(atWeekPlans[0], atWeekPlans[1], atWeekPlans[2], atWeekPlans[3],
                atWeekPlans[4], atWeekPlans[5], atWeekPlans[6]);

        int ret = NetCore.NMSendCmd(socket, 854, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }

        return true;
    }

    /**
     * 获取实时视频流
     * @param socket
     * @param videoStream
     * @param started
     * @return 发送是否成功
     */
    public static boolean CMD_LiveVideo_Start(int socket, int videoStream, boolean started) {
        // started is sent as 1 or 0, and videoStream reaches the body without a range check.
        String str = CommandBody.VIDEO_REQ_CMD_BODY(videoStream, started ? 1 : 0);
        int ret = NetCore.NMSendCmd(socket, 130, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 停止实时视频流获取
     * @param socket
     * @return 发送是否成功
     */
    public static boolean CMD_LiveVideo_Stop(int socket) {
        String str = CommandBody.VIDEO_STOP();
        // Stopping the live stream sends a fixed body under 134.
        int ret = NetCore.NMSendCmd(socket, 134, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 开始实时对讲
     * @param socket
     * @return 发送是否成功
     */
    public static boolean CMD_LiveVideoTalk_Open(int socket, int deviceSock) {
        // deviceSock goes into the body and is separate from the handle the command travels on;
        // opening sends flag 1 under code 258.
        String str = CommandBody.TALK_REQ_CMD_BODY(deviceSock, 1);
        int ret = NetCore.NMSendCmd(socket, 258, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 停止实时对讲
     * @param socket
     * @return 发送是否成功
     */
    public static boolean CMD_LiveVideoTalk_Close(int socket, int deviceSock) {
        String str = CommandBody.TALK_REQ_CMD_BODY(deviceSock, 0);
        // Closing sends flag 0 under 134, the code CMD_LiveVideo_Stop also uses.
        int ret = NetCore.NMSendCmd(socket, 134, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 发送对讲请求（标志为0）
     * @param socket
     * @return 发送是否成功
     */
    public static boolean CMD_LiveVideoTalk_Date(int socket, int deviceSock) {
        // Same body as the close call, flag 0, but sent under 258, the opening code.
        String str = CommandBody.TALK_REQ_CMD_BODY(deviceSock, 0);
        int ret = NetCore.NMSendCmd(socket, 258, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 获取某个月的历史录像信息
     * @param socket
     * @param year
     * @param month
     * @param day
     * @param type
     * @return 发送是否成功
     */
    public static boolean CMD_Get_RecVideoInMonth(int socket, String year, String month, String day, String type) {
        // All four parts are strings passed through untouched, so any zero padding or format is
        // whatever the caller gives.
        String str = CommandBody.GET_REC_HISTORY_CMD_BODY(year, month, day, type);

        int ret = NetCore.NMSendCmd(socket, 856, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 请求回放录像
     *
     * @param socket
     *            socket定义
     * @param recordType
     *            录像类型“0-2”0：时间录像，1：移动侦测录像，2：报警录像
     * @param day
     *            天 1-31
     * @param hour
     *            时 1-24
     * @return 发送是否成功
     */
    public static boolean CMD_RecordVideo_Get(int socket, int recordType, int channel, int day, int year, int month,
                                              int hour) {
        // Each int becomes its decimal text, so month 3 is "3" with no padding; the body receives
        // them in the order type, channel, day, year, month, hour, which differs from the
        // parameter order here.
        String str = CommandBody.REC_REQ_CMD_BODY("" + recordType, "" + channel, "" + day, "" + year, "" + month, "" + hour);
        int ret = NetCore.NMSendCmd(socket, 842, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 停止录像
     * @param socket
     * @return 发送是否成功
     */
    public static boolean CMD_RecordVideo_Stop(int socket) {
        String str = CommandBody.REC_STOP();
        // Stop, pause and continue use codes 846, 848 and 850, each with a body that takes no
        // arguments.
        int ret = NetCore.NMSendCmd(socket, 846, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 继续录像
     * @param socket
     * @return 发送是否成功
     */
    public static boolean CMD_RecordVideo_Continue(int socket) {
        String str = CommandBody.REC_CONTINUE();
        int ret = NetCore.NMSendCmd(socket, 850, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 录像暂停
     * @param socket
     * @return 发送是否成功
     */
    public static boolean CMD_RecordVideo_Pause(int socket) {
        String str = CommandBody.REC_PAUSE();
        int ret = NetCore.NMSendCmd(socket, 848, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 获取音量
     * @param socket
     * @return 发送是否成功
     */
    public static boolean CMD_Get_Volume(int socket) {
        String str = CommandBody.GET_VOLUME_CMD_BODY();
        // Volume is read under 200 and written under 202.
        int ret = NetCore.NMSendCmd(socket, 200, str, str.length());

        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }

        return true;
    }

    /**
     * 设置音量
     * @param socket
     * @param volume 音量0-100
     * @return 发送是否成功
     */
    public static boolean CMD_Set_Volume(int socket, int volume) {
        // volume is not clamped to the 0-100 range in the Javadoc; values outside it reach
        // CommandBody as they are.
        String str = CommandBody.SET_VOLUME_CMD_BODY(volume);
        int ret = NetCore.NMSendCmd(socket, 202, str, str.length());

        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }

        return true;
    }

    /**
     * 获取设备的Wifi列表
     * @param socket
     * @return 发送是否成功
     */
    public static boolean CMD_Get_Wifi_List(int socket) {
        String str = CommandBody.GET_WIFILIST_CMD_BODY();
        // Asks the device for its network list under 650; the list itself comes back in a reply
        // this method does not read.
        int ret = NetCore.NMSendCmd(socket, 650, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 获取设备的录制的视频质量
     * @param socket
     * @return 发送是否成功
     */
    public static boolean CMD_Get_RecQuality(int socket) {
        String str = CommandBody.GET_REC_QUALITY_CMD_BODY();

        int ret = NetCore.NMSendCmd(socket, 860, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 设置设备的录制的视频质量
     * @param socket
     * @param recordQuality
     * @return 发送是否成功
     */
    public static boolean CMD_Set_RecQuality(int socket, int recordQuality) {
        // recordQuality reaches the body builder without a range check.
        String str = CommandBody.SET_REC_QUALITY_CMD_BODY(recordQuality);

        int ret = NetCore.NMSendCmd(socket, 862, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 读取手机录制的运动录像列表
     * @param socket
     * @param timeStamp
     * @return 发送是否成功
     */
    public static boolean CMD_Get_MdVideo(int socket, long timeStamp) {
        // timeStamp is a long passed straight to the body builder.
        String str = CommandBody.GET_MD_VIDEO_CMD_BODY(timeStamp);
        int ret = NetCore.NMSendCmd(socket, 906, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 获取设备的SD卡里面的时间信息
     * @param socket
     * @return 发送是否成功
     */
    public static boolean CMD_Get_Time(int socket) {
        String str = CommandBody.GET_TIME_CMD_BODY();
        // Same code 718 as CMD_Get_DateTime, distinguished by the body from GET_TIME_CMD_BODY.
        int ret = NetCore.NMSendCmd(socket, 718, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 获取SD卡中的视频信息
     * @param socket
     * @return 发送是否成功
     */
    public static boolean CMD_Get_Video_Info(int socket) {
        String str = CommandBody.GET_VIDEOINFO_CMD_BODY();
        int ret = NetCore.NMSendCmd(socket, 136, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 获取设备的接收报警推送的时间
     * @param socket
     * @return 发送是否成功
     */
    public static boolean CMD_Get_AlertTime_Info(int socket) {
        String str = CommandBody.GET_ALERTTIME_CMD_BODY();
        int ret = NetCore.NMSendCmd(socket, 880, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 设置设备的接收报警推送的时间
     * @param socket
     * @param enableAlertTime
     * @param startTime
     * @param endTime
     * @return 发送是否成功
     */
    public static boolean CMD_Set_AlertTime_Info(int socket, boolean enableAlertTime, String startTime, String endTime) {
        // startTime and endTime are passed as unchecked text, and enableAlertTime as a boolean.
        String str = CommandBody.SET_ALERTTIME_CMD_BODY(enableAlertTime, startTime, endTime);
        int ret = NetCore.NMSendCmd(socket, 878, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 读取SD卡录像计划启动状态
     * @param socket
     * @return 发送是否成功
     */
    public static boolean CMD_Get_VideoRecord_Plan2(int socket) {
        // Shares read code 834 with CMD_Get_VideoRecord_Plan and CMD_Get_Record_Plan; the body
        // picks what is read.
        String str = CommandBody.GET_REC_PLAN_CMD_BODY2();
        int ret = NetCore.NMSendCmd(socket, 834, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 开启或关闭SD卡录像计划
     * @param socket
     * @param enabled
     * @return 发送是否成功
     */
    public static boolean CMD_Set_VideoRecord_Plan2(int socket, boolean enabled) {
        // Sends only the enable flag under 836, without the 840 parameter step the per-day setters
        // send first.
        String str = CommandBody.SET_REC_PARA_CMD_BODY2(enabled);
        int ret = NetCore.NMSendCmd(socket, 836, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 启用设备的多时间段录像
     * @param socket
     * @param times
     * @param formerTime
     * @param currentTime
     * @param feauter
     * @return 发送是否成功
     */
    public static boolean CMD_Set_Record_Plan(int socket, int times, String formerTime, String currentTime, int feauter) {
        // All four arguments go to the body builder unchecked, under the same 836 code the plan
        // setters use.
        String str = CommandBody.SET_RECORDPLAN_CMD_BODY(times, formerTime, currentTime, feauter);
        int ret = NetCore.NMSendCmd(socket, 836, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * 发送FTP更新命令
     * @param socket
     * @param ftpAddress
     * @param ftpUser
     * @param ftpPwd
     * @return 发送是否成功
     */
    public static boolean CMD_FTP_Update(int socket, String ftpAddress, String ftpUser, String ftpPwd) {
        // Address, user and password are placed in the command body as given; nothing here
        // validates them.
        String str = CommandBody.FTP_UPDATE(ftpAddress, ftpUser, ftpPwd);
        int ret = NetCore.NMSendCmd(socket, 748, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * Writes one motion-detect area entry under 882; cell coordinates, level and width are passed
     * through unchecked.
     */
    public static boolean CMD_Set_Md_Area_Info(int socket, int cellx, int celly, int level, int width, boolean enabled) {
        String str = CommandBody.SET_MD_AREA_INFO(cellx, celly, level, width, enabled);
        int ret = NetCore.NMSendCmd(socket, 882, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * Read counterpart of CMD_Set_Md_Area_Info, under 884.
     */
    public static boolean CMD_Get_Md_Area_Info(int socket) {
        String str = CommandBody.GET_MD_AREA_INFO();
        int ret = NetCore.NMSendCmd(socket, 884, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * Third reader on code 834, told apart by the body from GET_RECORDPLAN_CMD_BODY.
     */
    public static boolean CMD_Get_Record_Plan(int socket) {
        String str = CommandBody.GET_RECORDPLAN_CMD_BODY();
        int ret = NetCore.NMSendCmd(socket, 834, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /**
     * Key-value replies are tried first, and the whole text is parsed as JSON only when no
     * ';'-terminated segment exists; parse failures are printed and swallowed, so callers get an
     * empty object rather than an exception. The bytes of var a="1";var b="2"; give
     * {"a":"1","b":"2"}.
     */
    public static JSONObject GET_CMD_RESULT(byte[] msg) throws IllegalArgumentException {
        // Decodes with the platform default charset, so non-ASCII values depend on the runtime's
        // default encoding.
        String result = new String(msg);
        JSONObject body = new JSONObject();

        ArrayList<KeyValue> kvList = getKVList(result);
        try {

            for (int i = 0; i < kvList.size(); i++) {
                // A repeated key overwrites the earlier value, so the last occurrence wins.
                body.put(kvList.get(i).getKey(), kvList.get(i).getValue());
            }
            // Fallback for JSON replies: if the JSONObject constructor throws, the assignment
            // never happens and body stays the empty object created above.
            if (kvList.size() < 1) {
                body = new JSONObject(result);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return body;
    }

    /**
     * Splits the text into ';'-terminated segments and turns each into one key and one value; text
     * after the last ';' is dropped.
     */
    private static ArrayList<KeyValue> getKVList(String sDataBuf) {
        ArrayList<KeyValue> kvList = new ArrayList<KeyValue>();
        String axString = "(.*?);";
        Pattern ax = Pattern.compile(axString);
        Matcher am = ax.matcher(sDataBuf);
        // Each match runs from where the previous one ended up to and including the next ';', so
        // whitespace between statements stays in the segment until the key is cleaned; a segment
        // cannot span a line break, since '.' does not match one.
        while (am.find()) {
            KeyValue kv = new KeyValue();

            String sKV = am.group();

            String aeString = "(.*?)=";
            Pattern ae = Pattern.compile(aeString);
            Matcher em = ae.matcher(sKV);
            String sKey = "";
            // Keeps the last run ending in '=' within the segment, with "var", spaces and '='
            // removed; a segment without '=' keeps the empty key.
            while (em.find()) {
                sKey = em.group().replace("var", "").replace(" ", "").replace("=", "");
            }

            String avString = "\"(.*?)\"";
            Pattern av = Pattern.compile(avString);
            Matcher vm = av.matcher(sKV);
            String sVal = "";
            // Keeps the last double-quoted run in the segment with the quotes removed, so an
            // unquoted value such as a=5; yields an empty value.
            while (vm.find()) {
                sVal = vm.group().replace("\"", "");
            }

            if (sKey != null) {
                kv.setKey(sKey);
                kv.setValue(sVal);
            }
            // Every segment adds an entry, even one whose key and value are both empty.
            kvList.add(kv);
        }
        return kvList;
    }

    public static boolean CMD_EV_ADDADDRESS(int socket, String path) {
        // Event address commands use add 758, clear 750, delete 752, enable 756 and read 754, each
        // following the send-or-disconnect pattern.
        String str = CommandBody.SET_CMD_EV_ADDADDRESS_BODY(path);
        int ret = NetCore.NMSendCmd(socket, 758, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    public static boolean CMD_EV_CLEARADDRESS(int socket) {
        String str = CommandBody.SET_CMD_EV_CLEARADDRESS_BODY();
        int ret = NetCore.NMSendCmd(socket, 750, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    public static boolean CMD_EV_DELADDRESS(int socket, String path) {
        String str = CommandBody.SET_CMD_EV_DELADDRESS_BODY(path);
        int ret = NetCore.NMSendCmd(socket, 752, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    public static boolean CMD_EV_SETEVENABLE(int socket, String p1, String p2) {
        // p1 and p2 are forwarded as strings without any check.
        String str = CommandBody.SET_CMD_EV_SETEVENABLE_BODY(p1, p2);
        int ret = NetCore.NMSendCmd(socket, 756, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    public static boolean CMD_EV_GETADDRESS(int socket) {
        String str = CommandBody.GET_CMD_EV_GETADDRESS_BODY();
        int ret = NetCore.NMSendCmd(socket, 754, str, str.length());
        if(ret<0){
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

}
