/*
 * Runs server control shell scripts from a configured directory and reports their outcome from a
 * flag file that the scripts leave behind. StartService, StopService and ShowService each build a
 * command with getShell, pass it to ExceShellCMD, and act on whether the returned flag is zero,
 * positive or negative. ExceShellCMD runs the command and drains its output to the console log. It
 * then polls ReadSuccedFlag at a fixed interval until a non-negative flag appears or the total
 * check time runs out.
 */
package cn.com.brivotia.netsign.base;

import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

public class ExternServer
{
  private String ServerCommName;
  private String ServerPath;
  private int CheckServerTotoleTime=2000;
  private String FileNMOFISSuccessed=null;
  private int checktimeinterval=100;
  private static final String[] StartServiceRunInfo={				//执行的结果;
      "启动成功", "启动失败", "脚本执行错误"};
  private static final String[] StopServiceRunInfo={
      "停止成功", "停止失败", "脚本执行错误"};  
  private static final String[] ServiceInfo={
  	  "启动", "停止", "脚本执行错误"};
  private static final String fs = System.getProperty("file.separator");  

  public ExternServer(String ServerCommName, String ServerPath, int CheckTotolTime,String FileNMOFISSuccessed,int CheckTimeInterval)  
  {
    this.ServerCommName=ServerCommName;//shell的名称
    
    //如果路径不以分隔符结尾则补上
    if(!ServerPath.endsWith(fs)) this.ServerPath=ServerPath+fs;
    else this.ServerPath=ServerPath;    //启动Server位置
    
    this.CheckServerTotoleTime=CheckTotolTime;//检查是否启动成功的总时长，单位：毫秒
    this.checktimeinterval=CheckTimeInterval;//两次检查的时间间隔，单位：毫秒
    this.FileNMOFISSuccessed=FileNMOFISSuccessed;//记录执行结果标志的文件名
  
  }
  //从标志文件中读取执行结果标志，未读到时返回-1
  private int ReadSuccedFlag()throws Exception
  {
	// The file is opened again on each call. If it does not exist yet, the FileReader throws,
	// which ends ExceShellCMD's polling at once rather than waiting for the next interval.
	BufferedReader fr=new BufferedReader(new FileReader(this.ServerPath+this.FileNMOFISSuccessed));
	String status=fr.readLine();
	fr.close();
	int flag=-1;
	if(status!=null && !"".equals(status))
	{
	  int len=status.length();
	  // Only the text after the first seven characters is parsed. A line of seven or fewer
	  // characters gives -1, and a non-numeric tail throws NumberFormatException; for example, an
	  // eight-character line ending in 1 gives 1.
	  if(len > 7 )flag=Integer.parseInt(status.substring(7));
	}
	return flag;	
  }
  //执行脚本
  private int ExceShellCMD(String ShellFileName)throws ExternServerException
  {
    String line = "";
    Process proc=null;
    BufferedReader br=null;
    try
    {
    	int flag=0;
      Runtime r1 = Runtime.getRuntime();
      ConsoleLogger.logString("execute: "+ShellFileName);
      proc=r1.exec(ShellFileName);
      // stderr is logged by its own thread while stdout is read, so a script that writes much to
      // stderr does not block.
      final BufferedReader err=new BufferedReader(new InputStreamReader(proc.getErrorStream()));
      Thread t=new Thread()
      {
        public void run()
        {
          try
          {
            String l;
            while((l=err.readLine())!=null)
              ConsoleLogger.logString("ExceShellCMD:ErrorStream echo is:"+l);
          }
          catch(Exception e){}
        }
      };
      t.setDaemon(true);
      t.start();
      br=new BufferedReader(new InputStreamReader(proc.getInputStream()));
      // The first stdout line is consumed only to test for output and is never logged.
      line=br.readLine();
      if (line != null)
      {
        while((line=br.readLine())!=null)
          ConsoleLogger.logString("ExceShellCMD:echo is:"+line);
      }
      br.close();
      // Polling begins only after stdout reaches end of stream. With a total of 2000 and an
      // interval of 100, the flag file is read at most 20 times, each after a sleep. A total of 0
      // skips the loop and returns 0, and a final read of -1 returns -1.
      for(long runtime=0;runtime<this.CheckServerTotoleTime;runtime=runtime+this.checktimeinterval)
      {
    	  Thread.sleep(this.checktimeinterval);
    	  flag=this.ReadSuccedFlag();
    	  if(flag>=0)break;
      }
      return flag;//返回执行的shell结果标志
    }
    catch(Exception ex)
    {
      ConsoleLogger.logException(ex);
      throw new ExternServerException(ex);//throw exception to other method.
    }
    finally
    {
      // Destroying the process here ends the script even if it is still running after polling has
      // finished or an exception was thrown.
      if (proc != null)
        proc.destroy();
    }
  }
  //用来获取要执行的shell的名称
  private String getShell(String type,String args)
  {
    // With ServerPath /opt/s/, type Start, name Srv and args a.conf, this builds
    // "/opt/s/StartSrv.sh  /opt/s/a.conf". Runtime.exec splits on whitespace, so the doubled space
    // still gives two tokens.
    String StartShFileName=this.ServerPath+type+this.ServerCommName+".sh ";

    StartShFileName = StartShFileName + " " + this.ServerPath+ args; 
    return StartShFileName;
  }

  public void StartService(String args) throws ExternServerException
  {
    String returnstr = "";
    int flag=this.ExceShellCMD(this.getShell("Start",args));
    // Any non-zero flag throws. A negative flag adds the script-error text to the message, while a
    // positive flag gives a bare message.
    if(flag==0)
       return;
    else 
    if(flag<0)
    {
      returnstr=StartServiceRunInfo[2];
      throw new ExternServerException("Server Start Error "+returnstr);
    }
    else if(flag>0)
    {
      returnstr=StartServiceRunInfo[2];
      throw new ExternServerException("Server Start Error");
    }
  }

  public void StopService(String args)throws ExternServerException
  {
    String returnstr = "";

    int flag=this.ExceShellCMD(this.getShell("Stop",args));
    // 0 is success; a positive flag (stop failed) or a negative one (script error) throws, as in
    // StartService, with its text in the message.
    if(flag>0)
    {
      returnstr=StopServiceRunInfo[1];
      throw new ExternServerException("Server Stop Error "+returnstr);
    }
    else if(flag==0)
       returnstr=StopServiceRunInfo[0];
    else if(flag<0)
    {
      returnstr=StopServiceRunInfo[2];
      throw new ExternServerException("Server Stop Error "+returnstr);
    }
  }

  public String ShowService(String args)throws ExternServerException
  {
    String resultString = "";
    int flag=this.ExceShellCMD(this.getShell("Check",args));
    
    // Every flag value maps to a text here, so this method throws only when running the script
    // fails.
    if(flag>0)
      resultString=ServiceInfo[1];
    else if(flag==0)
      resultString=ServiceInfo[0];
    else if(flag<0)
    	resultString=ServiceInfo[2];
    return resultString;
  }
  
  public static void main(String args[])
  {
    // A total check time of zero means no polling takes place, so the result is 0 whenever the
    // command runs without throwing.
    ExternServer server = new ExternServer("","",0,"",0);    
    try
    { 
      int result=server.ExceShellCMD("mkdir /home/testuser/FuncTest/NetSignServer/666");
      System.out.println("Result: " + result);
    }
    catch( Exception e )
    {
      ConsoleLogger.logException(e);
    }
  }

}
