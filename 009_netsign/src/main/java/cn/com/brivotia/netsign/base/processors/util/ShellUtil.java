/*
 * Runs external programs. exec starts one and hands the Process to the caller. execAndRead starts
 * one and waits until its output ends. execShell runs one command string and returns its standard
 * output. Failures are logged, not thrown. drain empties a process's error stream on a background
 * thread.
 */
package cn.com.brivotia.netsign.base.processors.util;

import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShellUtil {

	// 调用执行外部命令
	public static Process exec(String command, String[] param,String workingPath) {
		// A null or empty command starts nothing and yields null.
		if (command == null || command.equals(""))
			return null;
		// The command and each parameter go to the process as separate arguments, unquoted, so a
		// parameter with spaces stays one argument. Only the logged line shows each parameter
		// wrapped in double quotes: command "a" with params {"x","y"} is logged as a "x" "y".
		String[] cmdarray = { command };
		if (param != null) {// 带参数的
			cmdarray = new String[param.length + 1];
			cmdarray[0] = command;
			System.arraycopy(param, 0, cmdarray, 1, param.length);
			StringBuffer sb = new StringBuffer();
			sb.append(command).append(" ");
			for (String p : param) {
				sb.append("\"").append(p).append("\" ");
			}
			command = sb.toString();
		}
		Process process = null;
		try {
			ConsoleLogger.logString("execute " + command);
			Runtime rt = Runtime.getRuntime();
			// A null workingPath makes new File throw NullPointerException, which the catch below
			// logs and turns into null.
			process = rt.exec(cmdarray, null, new File(workingPath));
			// The caller owns the process and must read its output and error streams, or the
			// process can stall once a pipe buffer fills.
			return process;
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			return null;
		}
	}
	//执行命令并等待能输出
	public static void execAndRead(String command,String[] param,String workingPath) {
		if (command == null || command.equals("")){
			return;
		}
		String[] cmdarray = { command };
		if (param != null) {// 带参数的
			cmdarray = new String[param.length + 1];
			cmdarray[0] = command;
			System.arraycopy(param, 0, cmdarray, 1, param.length);
			StringBuffer sb = new StringBuffer();
			sb.append(command).append(" ");
			for (String p : param) {
				sb.append("\"").append(p).append("\" ");
			}
			command = sb.toString();
		}
		Process process = null;
		InputStream in=null;
		try {
			ConsoleLogger.logString("execute " + command);
			Runtime rt = Runtime.getRuntime();
			process = rt.exec(cmdarray, null, new File(workingPath));
			// Draining the error stream on another thread keeps a full error pipe from blocking
			// the child while this thread waits on standard output.
			drain(process.getErrorStream());
			in=process.getInputStream();
			BufferedReader reader=new BufferedReader(new InputStreamReader(in));
			String line;
			while((line=reader.readLine())!=null);
		} catch (Exception e) {
			ConsoleLogger.logException(e);
		}finally{
			try{
				if(in!=null)in.close();
			}catch(Exception e){}
			if(process!=null)process.destroy();
		}
	}
	// 调用执行外部脚本
	public static String execShell(String shell) {
		if (shell == null || shell.equals(""))
			return null;
		Process process = null;
		InputStream in=null;
		StringBuffer sb=new StringBuffer();
		try {
			ConsoleLogger.logString("execute " + shell);
			Runtime rt = Runtime.getRuntime();
			// The string is split at whitespace, with no shell quoting, pipes or redirection.
			process = rt.exec(shell);
			drain(process.getErrorStream());
			in=process.getInputStream();
			BufferedReader reader=new BufferedReader(new InputStreamReader(in));
			String line;
			while((line=reader.readLine())!=null){
				sb.append(line).append("\n");
			}
		} catch (Exception e) {
			ConsoleLogger.logException(e);
		}finally{
			try{
				if(in!=null)in.close();
			}catch(Exception e){}
			if(process!=null)process.destroy();
		}
		// On failure, whatever lines were read so far are returned, possibly an empty string.
		return sb.toString();
	}

	// 后台读取并丢弃错误输出
	private static void drain(final InputStream es) {
		Thread t = new Thread() {
			public void run() {
				byte[] buf = new byte[1024];
				try {
					while (es.read(buf) != -1);
				} catch (Exception e) {}
			}
		};
		// As a daemon, the thread never keeps the JVM alive; read errors end it quietly.
		t.setDaemon(true);
		t.start();
	}


}
