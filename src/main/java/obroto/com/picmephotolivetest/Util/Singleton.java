package obroto.com.picmephotolivetest.Util;

public class Singleton {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static Singleton instance = new Singleton();

    /** The live room's layout: 1 portrait, 2 landscape; 0 until the room list sets it, shown as portrait. */
    public static int orientation;

    // 构造器设置成私有，就不能通过new操作来建立Singleton实例，只能通过getInstance()得到
    private Singleton() {
    }

    public static Singleton getInstance() {
        return instance;
    }
}
