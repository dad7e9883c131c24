/*
 * Console prompts that keep asking until they get acceptable input, a polling step for waiting on
 * a state change, and helpers that run external commands. Prompts read through System.console().
 * The readOption variants print numbered items or enum names and loop until a valid choice is
 * made. exec starts a process with its error output merged into standard output, copies that
 * output on a PrintStdStream thread and waits for the exit code. beep and say use it to speak text
 * with "say" on macOS and "espeak" elsewhere.
 */
package com.quametix.aws;

import com.quametix.framework.util.GlobalUtil;
import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Helpers for interactive command line tools.
 */
public class CmdLineConsoleUtil {

  public static String readIn(String prop) throws Exception {
    // Appends ": " to the given label to form the prompt.
    return System.console().readLine(prop + ": ");
  }

  public static String readInPassword(String prop) throws Exception {
    return new String(System.console().readPassword(prop + ": "));
  }

  public static String readInRequestTrue(String outMsg, boolean isPassword) throws Exception {
    String in = null;
    do {
      in = isPassword ? readInPassword(outMsg) : readIn(outMsg);
    } while (Strings.isNullOrEmpty(in));
    return in;
  }

  public static int readInt(String prop) throws Exception {
		while (true) {
			try {
				// Non-numeric input prints the parse error and asks again, with no limit on
				// attempts.
				return Integer.parseInt(System.console().readLine("[" + prop + "]"));
			} catch (Exception ex) {
				System.err.println("\n -- Error : " + ex.getMessage() + "\n");
			}
		}
	}

  public static <E> E readOption(String prompt, List<E> opts) {
    return readOption(prompt, null, opts);
  }

  /**
   * Items are numbered from 1; with a quit label, quitting takes number size + 1, e.g. 3 items put
   * quit at 4.
   */
  public static <E> E readOption(String prompt, String quitListPrompt, List<E> opts) {
    if(opts.isEmpty()){
      // An empty list waits for Enter and returns null without prompting.
      echoNWait("Hey dude, the list is empty!! Sorry got to return null :( .");
      return null;
    }
    System.out.println("\n" + prompt);

    int idx = 1;
    for (Object opt : opts) {
      System.out.println(idx++ + " - " + opt);
    }
    if (quitListPrompt != null) {
      System.out.println(idx + " - " + quitListPrompt);
    }
    prompt = "Enter the index : ";
    while (true) {
      int selIdx = -1;
      try {
        selIdx = Integer.parseInt(System.console().readLine(prompt));
      } catch (Exception ex) {
        selIdx = -1;
      }
      // Quitting must be confirmed; if declined, the out-of-range index falls through to the
      // "Wrong index" re-prompt.
      if (selIdx == idx && quitListPrompt != null && confirm("You really want to " + quitListPrompt)) {
        return null;
      }
      if (selIdx < 1 || selIdx > opts.size()) {
        prompt = "Wrong index. Re-enter :";
        continue;
      }
      // Only an exact lowercase "y" accepts; any other answer re-prompts with the current prompt
      // text.
      String line = System.console().readLine("Selected " + opts.get( selIdx - 1 ) + ". Confirm y/n : ");
      if (line.equals("y")) {
        return opts.get(selIdx - 1);
      }
    }
  }

  static <E extends Enum<E>> E opt(String prompt, Class<E> c) {
    while (true) {
      String option = System.console().readLine(prompt);
      try {
        // Enum.valueOf needs the exact, case-sensitive constant name; anything else re-prompts.
        return Enum.valueOf(c, option);
      } catch (Exception ex ) {
        System.err.println(option + " not proper. Re-enter.");
      }
    }
  }

  public static void echoNWait(String msg) {
    beep();
    System.console().readLine("\n" + msg + "\n (Enter to continue...)");
  }

  public static boolean confirm(String msg) {
    while (true) {
      String option = System.console().readLine("\n" + msg + " (y/n)? ");
      // Accepts "y" or "n" in either case and repeats the question on anything else.
      if(option.equalsIgnoreCase("y")){
        return true;
      } else if (option.equalsIgnoreCase("n")){
        return false;
      } else {
        System.err.println("Wrong option!!");
      }
    }
  }

  public static boolean sleepWait(String currentState, String stateToWait, int count, String logMsg) {
    return sleepWait(currentState, stateToWait, count, 200, logMsg);
  }

  /**
   * One poll step: callers loop, passing an increasing count, until it returns true. Each false
   * return has slept 5 seconds, so count 3 logs 15 seconds; once count exceeds maxcount (default
   * 200) it throws.
   */
  public static boolean sleepWait(String currentState, String stateToWait, int count, int maxcount, String logMsg) {
    try {
      if(currentState.equals(stateToWait)){
        AwsUtils.log(logMsg + ". Wait time " + count * 5 + " seconds");
        if (count > 2) beep();
        return true;
      } else {
        if (count > maxcount) {
          beep();
          throw new RuntimeException("State not yet switched to " + stateToWait + ". Currently in " + currentState);
        } else {
          AwsUtils.log("Waiting 5 more seconds (" + count * 5 + " secs) . Current state: " + currentState + " Expected State: " +
              stateToWait);
          Thread.sleep(5 * 1000);
        }
        return false;
      }
    } catch (Exception ex) {
      // Wraps the checked InterruptedException from the sleep as a runtime exception.
      throw GlobalUtil.asRtExp(ex);
    }
  }

  public static <E extends Enum<E>> E readOption(String promptTitle, Enum<E>[] values, String prompt) {
    AwsUtils.log(promptTitle);
    for (Enum<E> e : values) {
      AwsUtils.log("\t* " + e.name());
    }
    // values must be non-empty, since the enum class is taken from its first element.
    return opt(prompt + " : ", values[0].getDeclaringClass());
  }

  public static <E extends Enum<E>> E readOption(String promptPrefix, Enum<E>[] values) {
    // Lists the choices inline, e.g. "[A, B]", instead of one per line.
    String prompt = "\n" + promptPrefix + " > " + Arrays.toString(values) + ":";
    return opt(prompt, values[0].getDeclaringClass());
  }

  public static void sleepWaitInSecs(int seconds, String msg) throws InterruptedException {
    AwsUtils.log("Sleeping for " + seconds + " seconds for " + msg);
    Thread.sleep(seconds * 1000);
  }

  public static void beep() {
    say("attention");
  }

  public static void say(String msg) {
    try {
      // execQuiet passes a null output, so the command's output is discarded; failures are printed
      // rather than thrown.
      execQuiet(new File("."), isMac() ? "say" : "espeak", msg);
    } catch (Exception ex) {
      GlobalUtil.printTrace(ex);
    }
  }

  public static boolean isMac() {
    String os = System.getProperty("os.name").toLowerCase();
    return os.indexOf("mac") != -1;
  }

  public static void execQuiet(File dir, String... cmdArgs) throws Exception {
    exec(null, dir, cmdArgs);
  }

  public static void exec(File dir, String... cmdArgs) throws Exception {
    exec(System.out, dir, cmdArgs);
  }

  public static void exec(PrintStream out, File dir, String... cmdArgs) throws Exception {
    ProcessBuilder pb = new ProcessBuilder(cmdArgs);
    pb.environment();
    pb.directory(dir);
    // Merging error output lets a single reader thread drain both streams of the child process.
    pb.redirectErrorStream(true);
    Process p = pb.start();

    new PrintStdStream(p.getInputStream(), out).start();

    int ret = p.waitFor();
    // Any non-zero exit status becomes a RuntimeException naming the command and directory.
    if (ret != 0) {
      throw new RuntimeException("The command " + ArrayUtils.toString(cmdArgs) + " failed with error code " + ret +
          " in directory " + dir.getAbsolutePath());

    }
  }

  public static void checkArgs(String[] args, String... fields) {
    // The argument count must match exactly; otherwise it prints the expected usage and exits the
    // JVM with status 1.
    if (args.length == fields.length) return;
    String errorMsg = "Wrong arguments. Required : ";
    for (String f : fields) {
      errorMsg += " <" + f + ">";
    }
    System.err.println(errorMsg);
    System.exit(1);
  }

  public static class PrintStdStream extends Thread {
    InputStream is;
    Appendable out;
    /**
     * Set only after the stream reaches its end without an IOException.
     */
    public boolean finished = false;

    public PrintStdStream(InputStream is, Appendable out) {
      this.is = is;
      this.out = out;
    }

    @Override
    public void run() {
      try {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String ln;
        while ((ln = br.readLine()) != null){
          // With a null output, lines are still read, draining the stream, but dropped.
          if(out != null){
            out.append(ln).append('\n');
          }
        }
        finished = true;
      } catch (IOException ioe) {
        GlobalUtil.printTrace(ioe);
      }
    }

  }

  public static PrintStdStream stdOut(InputStream is){
    // The thread is already started when returned, so callers must not call start again.
    PrintStdStream st = new PrintStdStream(is, System.out);
    st.start();
    return st;
  }

  public static void main(String[] args) {
    String[] ww = new String[]{"Wow", "wow"};
    System.out.println(CmdLineConsoleUtil.<String>readOption("Test", Arrays.asList(ww)));
  }


}
