// Stand-in for the native game (libpfgame.so): the Robolectric shadows beside this file take the
// place of every `native` method of the library and record each call here, in order.
package nativegame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class NativeGame {
    /** Every call that reached the native game: the method's name, then its arguments. */
    public static final List<Object[]> calls = new ArrayList<Object[]>();

    /** What nativeAppDoesRequireStencilBuffer answers. */
    public static boolean requiresStencilBuffer = false;

    public static void reset() {
        calls.clear();
        requiresStencilBuffer = false;
    }

    static void record(String name, Object... args) {
        Object[] call = new Object[args.length + 1];
        call[0] = name;
        System.arraycopy(args, 0, call, 1, args.length);
        calls.add(call);
    }

    /** The names of the calls, in order. */
    public static List<String> names() {
        List<String> names = new ArrayList<String>();
        for (Object[] call : calls) {
            names.add((String) call[0]);
        }
        return names;
    }

    /** The arguments of the last call of that name, or null when there was none. */
    public static Object[] args(String name) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i)[0].equals(name)) {
                return Arrays.copyOfRange(calls.get(i), 1, calls.get(i).length);
            }
        }
        return null;
    }
}
