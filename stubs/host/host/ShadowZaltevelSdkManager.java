// Stand-in for the engine's native code behind ZaltevelSdkManager: records each call the game
// would receive (callBack, updatecallBack) in order and prints it.
package host;

import org.cocos2dx.TerransForce.ZaltevelSdkManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(ZaltevelSdkManager.class)
public class ShadowZaltevelSdkManager {

    /** Every call, e.g. "callBack(7,1,登录成功)" or "updatecallBack()", in order. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void callBack(int callBackFunctionId, int nResult, String desc) {
        record("callBack(" + callBackFunctionId + "," + nResult + "," + desc + ")");
    }

    @Implementation
    protected static void updatecallBack() {
        record("updatecallBack()");
    }

    private static void record(String call) {
        calls.add(call);
        System.out.println("[engine] " + call);
    }
}
