/*
 * Console helpers for interactive tools: prompts for text, passwords, integers, list or enum
 * choices and yes/no answers, each re-asking until the input fits. A polling helper waits for a
 * state string, sleeping five seconds per call. Spoken alerts and external commands run through
 * ProcessBuilder, with a PrintStdStream thread copying the merged output. The prompts need an
 * interactive console, since System.console() is null without one.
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

public class  ConsoleUtil {
    public static String readIn(String prop) throws Exception {
        return System.console().readLine(prop+": ");
    }

    public static String readInPassword(String prop) throws Exception {
        return new String(System.console().readPassword(prop+": "));
    }

    /**
     * Repeats until the answer is neither null nor empty; an answer of only spaces is accepted.
     */
    public static String readInRequestTrue(String outMsg, boolean isPassword) throws Exception {
        String in = null;
        do {
            in = isPassword ? readInPassword(outMsg) : readIn(outMsg);
        } while(Strings.isNullOrEmpty(in));
        return in;
    }

    /**
     * Shows the prompt in brackets; on input that is not a number it prints the parse error and
     * asks again.
     */
    public static int readInt(String prop) throws Exception {
        while (true) try {
            return  Integer.parseInt(System.console().readLine("["+prop+"]"));
        } catch(Exception ex) {
            System.err.println("\n -- Error : " + ex.getMessage() + "\n");
        }
    }

    public static <E> E readOption(String prompt, List<E> opts) {
        return readOption(prompt, null, opts);
    }
    /**
     * Options are numbered from 1; when quitListPrompt is given it gets the next number, so with 3
     * options quit is 4, and choosing and confirming it returns null.
     */
    public static <E> E readOption(String prompt, String quitListPrompt, List<E> opts) {
        if (opts.isEmpty()) {
            echoNWait("Hey dude, the list is empty!! Sorry got to return null :( .");
            return null;
        }

        System.out.println("\n" + prompt);
        int idx = 1;
        for(E opt : opts) {
            System.out.println((idx++) + " - " + opt);
        }
        if (quitListPrompt != null) System.out.println(idx + " - " + quitListPrompt);
        prompt = "Enter the index : ";
        while (true) {
            int selIdx = -1;
            try {
                selIdx =  Integer.parseInt(System.console().readLine(prompt));
            } catch(Exception ex) {
                selIdx = -1;
            }

            // After the listing loop, idx is one past the last option, which is the quit number.
            if (selIdx == idx && quitListPrompt != null && confirm("You really want to " + quitListPrompt)) {
                return null;
            }
            if (selIdx >= 1 && selIdx <= opts.size()) {
                // Any answer other than exactly "y" asks again, keeping the current prompt.
                if (System.console().readLine("Selected " + opts.get(selIdx-1) + ". Confirm y/n : ").equals("y")) {
                    return opts.get(selIdx-1);
                }
            } else {
                // Input that cannot be parsed became -1 above and lands here.
                prompt = "Wrong index. Re-enter :";
            }
        }
    }

    /**
     * Enum.valueOf needs the exact, case-sensitive constant name; any other input is reported and
     * asked again.
     */
    static <E extends Enum<E>> E opt(String prompt, Class<E> c)  {
        while (true) {
            String option = System.console().readLine(prompt);
            try {
                return Enum.valueOf(c, option);
            } catch(Exception ex) {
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
            String option =  System.console().readLine("\n" + msg + " (y/n)? ");
            if (option.equalsIgnoreCase("y"))
                return true;
            else if (option.equalsIgnoreCase("n"))
                return false;
            else
                System.err.println("Wrong option!!");
        }
    }

    public static boolean sleepWait(String currentState,String stateToWait, int count, String logMsg){
        // Uses a limit of 200 polls.
        return sleepWait(currentState, stateToWait, count, 200, logMsg);
    }
    /**
     * Meant to be called in a loop with count rising by one; each false return has already slept 5
     * seconds, so count*5 gives the seconds waited. Throws once count passes maxcount, about 1000
     * seconds at the default, and beeps on success only after more than two polls.
     */
    public static boolean sleepWait(String currentState,String stateToWait, int count, int maxcount, String logMsg){
        try {
            if (currentState.equals(stateToWait)) {
                AwsUtils.log(logMsg + ". Wait time " + count*5 + " seconds");
                if (count > 2) beep();
                return true;
            } else {
                if (count > maxcount) {
                    beep();
                    throw new RuntimeException("State not yet switched to " + stateToWait + ". Currently in " + currentState);
                }
                AwsUtils.log("Waiting 5 more seconds (" + count*5 + " secs) . Current state: " +currentState+ " Expected State: " +stateToWait);
                Thread.sleep(5 * 1000);
                return false;
            }
        }catch (Exception ex) {
            throw GlobalUtil.asRtExp(ex);
        }
    }

    public static <E extends Enum<E>> E readOption(String promptTitle, Enum<E>[] values, String prompt) {
        AwsUtils.log(promptTitle);
        for(Enum<E> e : values) {
            AwsUtils.log("\t* " + e.name());
        }

        // The enum class comes from values[0], so values must not be empty.
        return opt(prompt + " : ", values[0].getDeclaringClass());
    }

    public static <E extends Enum<E>> E readOption(String promptPrefix, Enum<E>[] values) {
        promptPrefix = "\n" + promptPrefix + " > " + Arrays.toString(values) + ":";
        return opt(promptPrefix, values[0].getDeclaringClass());
    }

    public static void sleepWaitInSecs(int seconds, String msg) throws InterruptedException {
        AwsUtils.log("Sleeping for " + seconds + " seconds for " + msg );
        Thread.sleep(seconds*1000);
    }

    public static void beep() {
        say("attention");
    }

    public static void say(String msg) {
        try {
            // Uses "say" on macOS and "espeak" elsewhere; a failure is printed, not thrown.
            execQuiet(new File("."), isMac()?"say":"espeak", msg);
        } catch(Exception ex) {
            GlobalUtil.printTrace(ex);
        }
    }

    public static boolean isMac() {
        String os = System.getProperty("os.name").toLowerCase();
        return (os.indexOf("mac") != -1);
    }

    public static void execQuiet(File dir, String ... cmdArgs) throws Exception {
        exec(null, dir, cmdArgs);
    }

    public static void exec(File dir, String ... cmdArgs) throws Exception {
        exec(System.out, dir, cmdArgs);
    }

    /**
     * Standard error is merged into standard output, and a copier thread reads the output so the
     * process does not stall on a full pipe; with a null out the lines are read and dropped. A
     * non-zero exit code becomes a RuntimeException.
     */
    public static void exec(PrintStream out, File dir, String ... cmdArgs) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(cmdArgs);
        pb.environment();
        pb.directory(dir);
        pb.redirectErrorStream(true);
        Process p = pb.start();
        new PrintStdStream(p.getInputStream(), out).start();
        int ret = p.waitFor();
        if (ret != 0) {
           throw new RuntimeException("The command " + ArrayUtils.toString(cmdArgs) + " failed with error code " + ret + " in directory " + dir.getAbsolutePath());
        }
    }

    /**
     * Ends the JVM with status 1, after printing the expected argument names, when the argument
     * count differs.
     */
    public static void checkArgs(String[] args, String ...fields) {
        if (args.length == fields.length )
            return;

        String errorMsg = "Wrong arguments. Required : ";
        for(String f: fields)
            errorMsg += " <" + f + ">";
        System.err.println(errorMsg);
        System.exit(1);
    }

    public static PrintStdStream stdOut(InputStream is) {
        PrintStdStream st = new PrintStdStream(is, System.out);
        st.start();
        return st;
    }

    public static class PrintStdStream extends Thread {
        InputStream is;
        Appendable out;
        public boolean finished = false;
        public PrintStdStream(InputStream is, Appendable out) {
            this.is = is;
            this.out = out;
        }
        public void run() {
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String ln = null;
                while( (ln = br.readLine()) != null) {
                    if (out != null)
                        out.append(ln).append('\n');
                }
                // Set only when the stream reached its end without an IOException.
                finished = true;
            } catch (IOException ioe)
            {
                GlobalUtil.printTrace(ioe);
            }
        }
    }


    
    /**
     * Demo: offers two options and prints the one chosen.
     */
    public static void main(String[] args) {
        String[] ww = {"Wow","wow"};
        System.out.println(readOption("Test", Arrays.asList(ww)));
    }
}
