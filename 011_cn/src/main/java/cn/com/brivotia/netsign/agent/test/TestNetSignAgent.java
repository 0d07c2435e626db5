/*
 * Runs an interactive console demo of NetSignAgent. main initializes the agent and enters an
 * endless menu loop. Choices 1 and 2 run an attached sign or verify, 10 exits, and any other valid
 * choice simply returns to the "continue" prompt. All prompts read a single chunk from System.in,
 * and empty input falls back to a per-prompt default.
 */
package cn.com.brivotia.netsign.agent.test;

import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;

import java.io.Console;

public class TestNetSignAgent
{
  /**
   * System.console() returns null when the JVM has no interactive console, which makes
   * getUserPassword fall back to plain System.in reading.
   */
  private Console console = System.console();
  static final String TIP_VERSION = "NetSign X5.5 Demo";
  static final String MENU_SELECT = "Please select(1";
  static final String MENU_MAIN_QUESTION = "What do you want?";
  /**
   * Printed numbered from 1, so showMenu accepts 1 to 10 here and entry 10, EXIT, matches case 10
   * in showMainMenu.
   */
  static final String[] MENU_MAIN = { "Attached Sign", "Attached Verify", "Detached Sign", "Detached Sign", "Detached Verify", "RAW Sign", "RAW Verify", "Encrypt", "Decrypt", "EXIT" };
  static final String TIP_EXIT = "Bye.";
  static final String TIP_CONTINUE = "Press \"Enter\" to continue.";
  static final String TIP_INPUT_SIGNDN = "Please input the subject for sig:";
  static final String TIP_INPUT_PLAIN = "Please input the plain text:";
  static final String TIP_INPUT_CERTIFICATE = "Please input the signcert(BASE64):";
  static final String TIP_INPUT_SIGNATURE = "Please input the signature:";
  static final String TIP_INPUT_CIPHER = "Please input the cipher:";
  static final String TIP_OUTPUT_PLAIN = "Plain text:";
  static final String TIP_OUTPUT_SIGNDN = "Subject of sign cert:";
  static final String TIP_OUTPUT_SIGNSN = "SN of sign cert:";
  static final String TIP_OUTPUT_SIGN_NOTBEFORE = "Sign cert not before:";
  static final String TIP_OUTPUT_SIGN_NOTAFTER = "Sign cert not after:";
  static final String TIP_SIGNOK = "Sign successed.";
  static final String TIP_SIGNERROR = "Sign failed.";
  static final String TIP_VERIFYOK = "Verify successed.";
  static final String TIP_VERIFYERROR = "Verify failed.";

  public static void main(String[] args)
    throws Exception
  {
    NetSignAgent.initialize();
    System.out.println("NetSign X5.5 Demo");
    TestNetSignAgent tnsa = new TestNetSignAgent();
    tnsa.showMainMenu();
  }

  private void showMainMenu()
    throws Exception
  {
    int s = -1;
    while (true)
    {
      s = showMenu("What do you want?", MENU_MAIN);
      // Any number without a case does nothing and falls through to the continue prompt.
      switch (s)
      {
      case 1:
        attachedSign();
        break;
      case 2:
        attachedVerify();
        break;
      case 10:
        System.out.println("Bye.");
        // System.exit is the only way out of the while (true) loop.
        System.exit(0);
      }
      // Blocks until Enter is pressed; the typed text is discarded.
      getUserInput("Press \"Enter\" to continue.", "");
    }
  }

  private void attachedSign()
  {
    try
    {
      // The default is null, so pressing Enter alone passes a null subject to attachedSignature.
      String subject = getUserInput("Please input the subject for sig:", null);
      String plain = getUserInput("Please input the plain text:", "");
      NetSignResult ret = NetSignAgent.attachedSignature(plain.getBytes(), subject, null, false);
      System.out.println("Sign successed.");
      System.out.println(ret.getStringResult("Base64_Signed_Text"));
    }
    catch (NetSignAgentException e)
    {
      System.out.println("Sign failed.");
      // Both agent exception types print their error code and message; any other exception prints
      // a stack trace instead.
      System.out.println(new StringBuilder().append("code:").append(e.getErrorCode()).append(" error:").append(e.getMessage()).toString());
    }
    catch (ServerProcessException e)
    {
      System.out.println("Sign failed.");
      System.out.println(new StringBuilder().append("code:").append(e.getErrorCode()).append(" error:").append(e.getMessage()).toString());
    }
    catch (Exception e)
    {
      System.out.println("Sign failed.");
      e.printStackTrace();
    }
  }

  private void attachedVerify() {
    try {
      String signed = getUserInput("Please input the signature:", "");
      NetSignResult ret = NetSignAgent.attachedVerify(signed, null, false);
      System.out.println("Verify successed.");
      System.out.println("Plain text:");
      System.out.println(ret.getStringResult("Base64_Signed_Text"));
      System.out.println("Subject of sign cert:");
      System.out.println(ret.getStringResult("Sign_Subject"));
      System.out.println("SN of sign cert:");
      System.out.println(ret.getStringResult("Sign_Ser_Number"));
      System.out.println("Sign cert not before:");
      System.out.println(ret.getStringResult("Sign_Start_Time"));
      System.out.println("Sign cert not after:");
      System.out.println(ret.getStringResult("Sign_End_Time"));
    }
    catch (NetSignAgentException e) {
      System.out.println("Verify failed.");
      System.out.println(new StringBuilder().append("code:").append(e.getErrorCode()).append(" error:").append(e.getMessage()).toString());
    }
    catch (ServerProcessException e) {
      System.out.println("Verify failed.");
      System.out.println(new StringBuilder().append("code:").append(e.getErrorCode()).append(" error:").append(e.getMessage()).toString());
    }
    catch (Exception e) {
      System.out.println("Verify failed.");
      e.printStackTrace();
    }
  }

  private int showMenu(String question, String[] menu)
    throws Exception
  {
    System.out.println(question);
    for (int i = 0; i < menu.length; i++) {
      System.out.println(new StringBuilder().append(i + 1).append(")").append(menu[i]).toString());
    }
    int s = -1;
    // ask again until a number within the menu range is entered
    do
    {
      String tmp = getUserInput(genSelectQuestion(menu.length), "");
      try {
        // Non-numeric input throws and is ignored, leaving s at its previous out-of-range value,
        // so the loop asks again.
        s = Integer.parseInt(tmp);
      } catch (Exception e) {
      }
    }while ((s <= 0) || (s > menu.length));
    return s;
  }

  private String genSelectQuestion(int length) {
    if (length > 1) {
      // For example, length 10 produces "Please select(1~10):".
      return new StringBuilder().append("Please select(1~").append(length).append("):").toString();
    }
    return "Please select(1):";
  }

  private String getUserInput(String question, String defaultAnswer)
    throws Exception {
    System.out.print(question);
    // A single read of at most 1024 bytes; input longer than that stays in System.in for the next
    // prompt.
    byte[] args = new byte[1024];
    System.in.read(args);
    // Unfilled buffer bytes are zero, and trim removes them along with the newline: typing 3 and
    // Enter leaves "3\n" followed by zeros, which trims to "3".
    String tmp = new String(args).trim();
    // Empty input returns the caller's default, which is "" for most prompts and null for the
    // signing subject.
    if (tmp.equals("")) {
      return defaultAnswer;
    }
    return tmp;
  }

  private String getUserPassword(String question)
    throws Exception {
    System.out.print(question);
    byte[] bs = new byte[1024];
    // Without a console the password is read like ordinary input and echoed; with one,
    // readPassword reads it without echo.
    if (this.console == null) {
      System.in.read(bs);
      return new String(bs).trim();
    }
    char[] pwd = this.console.readPassword();
    return new String(pwd);
  }
}
