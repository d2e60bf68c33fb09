package game;

/**
 * Stand-in for the premium-SMS billing service, which is not to be had here.
 * It sends nothing and answers "not sent"; only a test's own call to setSent changes the answer.
 */
public final class SmsSender implements Runnable {

    private static SmsSender instance = new SmsSender();
    private static boolean sent;

    public static SmsSender getInstance() {
        return instance;
    }

    public void configure(String number, String text) {
    }

    public void run() {
    }

    public static boolean isSent() {
        return sent;
    }

    /** For tests only */
    public static void setSent(boolean answer) {
        sent = answer;
    }
}
