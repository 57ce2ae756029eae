package obroto.com.picmephotolivetest.Util;

public class Singleton {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static Singleton instance = new Singleton();

    public static int sharedValue;

    // 构造器设置成私有，就不能通过new操作来建立Singleton实例，只能通过getInstance()得到
    private Singleton() {
    }

    public static Singleton getInstance() {
        return instance;
    }
}
