/*
 * Constants shared by the message classes and the agent. They cover communication modes as ints,
 * compression modes as booleans, a default thread count, system kinds, message direction and
 * processor names. NSMessage starts from the plain and unzipped modes, and its getCommDesc
 * switches on the two mode constants.
 */
package cn.com.brivotia.netsign.base;

public class TransUtil {

  //************************************************************
  //*通讯模式常量
  //************************************************************

  public static final int COMMUNICATE_ENCRYPT_MODE = 0;
  /**
   * These must stay distinct compile-time constants, because NSMessage.getCommDesc uses them as
   * case labels.
   */
  public static final int COMMUNICATE_PLAIN_MODE = 1;

  //************************************************************
  //*压缩模式常量
  //************************************************************

  public static final boolean DATA_ZIP_MODE = true;
  /**
   * NSMessage's default for zipMode; getDesc prints it as true or false.
   */
  public static final boolean DATA_UNZIP_MODE = false;

  //************************************************************
  // 默认最大线程数量
  //************************************************************
  public static final int DEFAULT_MAX_THREADS = 200;

  //************************************************************
  //*系统分类常量
  //************************************************************

  public static final String HARD = "hard";
  /**
   * Compare these strings with equals rather than ==, because values read from input are separate
   * String objects.
   */
  public static final String SOFT = "soft";

  //************************************************************
  //*报文类型常量
  //************************************************************

  public static final String REQUEST = "request";
  /**
   * Message direction names, used in pairs: request and response.
   */
  public static final String RESPONSE = "response";

  //************************************************************
  //*服务类型常量
  //************************************************************
  public static final String ATTACHED_VERIFY =
      "AttachedVerifyProcessor";
  /**
   * Each processor name is a distinct string ending in "Processor"; a changed value changes what
   * matches that name.
   */
  public static final String DETACHED_VERIFY =
      "DetachedVerifyProcessor";
  public static final String RAW_Verify =
      "RAWVerifyProcessor";
  public static final String ATTACHED_SIGN =
      "AttachedSignProcessor";
  public static final String DETACHED_SIGN =
      "DetachedSignProcessor";
  public static final String RAW_SIGN =
      "RAWSignProcessor";
  public static final String MAKE_ENVELOPE =
      "MakeEnvelopedMSGProcessor";
  public static final String MAKE_MS_ENVELOPE =
      "MakeMSEnvelopedMSGProcessor";
  public static final String DECRYPT_ENVELOPE =
      "DecryptoEnvelopedMSGProcessor";
  /**
   * Both the standard and the MS envelope operations have a make name and a decrypt name.
   */
  public static final String DECRYPT_MS_ENVELOPE =
    "DecryptoMSEnvelopedMSGProcessor";

  /**
   * The rest are administrative operations on servers, certificates, debugging and shutdown.
   */
  public static final String ADD_DC_SERVER =
      "AddNewDCServerProcessor";
  public static final String ADD_SERVER =
      "AddNewServerProcessor";
  public static final String GEN_P10_REQUEST =
      "GenerateP10RequestProcessor";
  public static final String GET_SYS_INFO =
      "GetSystemInfoProcessor";
  public static final String IMPORT_JKS_CERT =
      "ImportJKSCertProcessor";
  public static final String MODIFY_DC_SERVER =
      "ModifyDCServerProcessor";
  public static final String MODIFY_SERVER =
      "ModifyServerProcessor";
  public static final String REMOVE_DC_SERVER =
      "RemoveDCServerProcessor";
  public static final String REMOVE_SERVER =
      "RemoveServerProcessor";
  public static final String SHUTDOWN_SYS =
      "ShutdownSystemProcessor";
  public static final String START_DEBUG =
      "StartDebugProcessor";
  public static final String STARTUP_DC_SERVER =
      "StartupDCServerProcessor";
  public static final String STARTUP_SERVER =
      "StartupServerProcessor";
  public static final String STOP_DC_SERVER =
      "StopDCServerProcessor";
  public static final String STOP_DEBUG =
      "StopDebugProcessor";
  /**
   * STOP_SERVER closes the list; no two processor constants here share a value.
   */
  public static final String STOP_SERVER =
      "StopServerProcessor";

}
