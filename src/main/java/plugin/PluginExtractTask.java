/*
 * One class plays unrelated roles, chosen by which constructor is used and by type. The
 * three-argument constructor copies owner into host and fsmProxy into data, the flag constructor
 * fills handler, and the field constructor stores normalized coefficients. Each method casts the
 * slots to the types its own role expects, so calling a method from another role throws
 * ClassCastException. The polynomial methods return new instances or hand back this or other; none
 * of them changes data.
 */
package plugin;

import app.fsm.FsmProxy;
import app.preload.PreloadController;
import coding.galois.GaloisField;

import timing.TimingRecord;

import tech.sud.gip.core.GameInfo;
import tech.sud.gip.logger.SudLogger;
import tech.sud.logger.LogUtils;

/**
 * Holder of several small roles, chosen by type, with two untyped slots. Role 12 is the game
 * proxy's tie to the state handler: both slots hold the FsmProxy, and timing records of the
 * bridge calls are kept on it. Role 11 holds a PreloadController and the GameInfo it preloads.
 * Built from a GaloisField and coefficients it is a polynomial over that field: host is the field
 * and data the coefficients, highest degree first, without leading zeros. The four-argument form
 * holds the game screen and its result handler. Role 1 is a plugin install's unzip listener
 * (owner the PluginInstallTask, fsmProxy the package hash); role 10 hears one HTTP check of a
 * network detection.
 */
public class PluginExtractTask implements events.ResultListener, app.runtime.ProgressListener {

    /**
     * Always 0 in the polynomial form.
     */
    public final int type;
    public final Object owner;
    public final Object fsmProxy;
    public final Object host;
    public final Object data;
    /**
     * Only the four-argument constructor sets handler and flag; every other form leaves them null
     * and false.
     */
    public Object handler;
    public boolean flag;

    /**
     * host and data refer to the same objects as owner and fsmProxy, so either name reads the same
     * value.
     */
    public PluginExtractTask(int type, Object owner, Object fsmProxy) {
        this.type = type;
        this.owner = owner;
        this.fsmProxy = fsmProxy;
        this.host = owner;
        this.data = fsmProxy;
    }

    public PluginExtractTask(Object host, Object handler, int type, boolean flag) {
        this.type = type;
        this.owner = host;
        this.fsmProxy = null;
        this.host = host;
        this.data = null;
        this.handler = handler;
        this.flag = flag;
    }

    public PluginExtractTask(GaloisField field, int[] coefficients) {
        // An empty array has no leading term, so it is rejected.
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.type = 0;
        this.owner = field;
        this.fsmProxy = null;
        this.host = field;
        int length = coefficients.length;
        // Leading zeros are dropped so the first coefficient is the leading term; all zeros become
        // the single coefficient 0.
        if (length > 1 && coefficients[0] == 0) {
            int firstNonZero = 1;
            // For [0, 0, 5, 3] the scan stops at index 2 and keeps [5, 3], which is 5x + 3.
            while (firstNonZero < length && coefficients[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == length) {
                this.data = new int[]{0};
            } else {
                int[] trimmed = new int[length - firstNonZero];
                System.arraycopy(coefficients, firstNonZero, trimmed, 0, trimmed.length);
                this.data = trimmed;
            }
        } else {
            // The array is stored without copying, so later changes to the caller's array also
            // change this polynomial.
            this.data = coefficients;
        }
    }

    /**
     * Keeps one timing record of a bridge call on the proxy and logs it.
     */
    public void record(TimingRecord record) {
        FsmProxy proxy = (FsmProxy) this.fsmProxy;
        // Locking the list itself means adds from several threads cannot interleave.
        synchronized (proxy.timingRecords) {
            proxy.timingRecords.add(record);
        }
        LogUtils.file("ProxySudFSTAPPImpl", "record:" + record);
        SudLogger.d(FsmProxy.TAG, "record:" + record);
    }

    public int degree() {
        // Correct because of normalization: [0] and any single constant both have degree 0.
        return ((int[]) data).length - 1;
    }

    public boolean isZero() {
        // Normalization makes the leading coefficient nonzero unless the polynomial is zero, so
        // checking index 0 is enough.
        return ((int[]) data)[0] == 0;
    }

    /** The coefficient of x^degree. */
    public int coefficientAt(int degree) {
        int[] coefficients = (int[]) data;
        // Coefficients are stored highest degree first, so degree 0 is the last element; for [5,
        // 3], coefficientAt(1) is 5.
        return coefficients[coefficients.length - 1 - degree];
    }

    public int evaluateAt(int point) {
        int[] coefficients = (int[]) data;
        if (point == 0) {
            // The value at 0 is the constant term.
            return coefficientAt(0);
        }
        int result = 0;
        if (point == 1) {
            // Every power of 1 is 1, so the value is the sum, which in this field is the XOR.
            for (int coefficient : coefficients) {
                result ^= coefficient;
            }
            return result;
        }
        GaloisField field = (GaloisField) host;
        // Horner's rule starts from the leading coefficient, multiplying by point and adding the
        // next one each step; [a, b, c] gives (a*p ^ b)*p ^ c.
        result = coefficients[0];
        for (int i = 1; i < coefficients.length; i++) {
            result = field.multiply(point, result) ^ coefficients[i];
        }
        return result;
    }

    public PluginExtractTask addOrSubtract(PluginExtractTask other) {
        // Polynomials over different field instances cannot be combined, and the comparison uses
        // the field's own equals.
        if (!host.equals(other.host)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        // Adding zero returns the other operand itself, not a copy.
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {
            return this;
        }
        int[] smaller = (int[]) data;
        int[] larger = (int[]) other.data;
        // The swap makes smaller the operand with the lower degree, whose coefficients line up
        // with the low end of larger.
        if (smaller.length > larger.length) {
            int[] swap = smaller;
            smaller = larger;
            larger = swap;
        }
        int[] sum = new int[larger.length];
        int lengthDiff = larger.length - smaller.length;
        // The top lengthDiff terms have nothing to pair with and are copied as they are; [1, 2, 3]
        // plus [4, 5] gives [1, 2^4, 3^5] = [1, 6, 6].
        System.arraycopy(larger, 0, sum, 0, lengthDiff);
        for (int i = lengthDiff; i < larger.length; i++) {
            // In this field addition and subtraction are both XOR, which is why one method serves
            // both.
            sum[i] = smaller[i - lengthDiff] ^ larger[i];
        }
        // Building through the constructor trims leading zeros again, since equal leading terms
        // cancel to 0.
        return new PluginExtractTask((GaloisField) host, sum);
    }

    public PluginExtractTask multiplyScalar(int scalar) {
        GaloisField field = (GaloisField) host;
        if (scalar == 0) {
            return field.zeroPolynomial;
        }
        if (scalar == 1) {
            return this;
        }
        int[] coefficients = (int[]) data;
        int[] product = new int[coefficients.length];
        for (int i = 0; i < coefficients.length; i++) {
            // Each coefficient is scaled with the field's multiply; the length stays the same
            // before the constructor trims.
            product[i] = field.multiply(coefficients[i], scalar);
        }
        return new PluginExtractTask(field, product);
    }

    /** Role 11: loads the preloaded game's core for abi. */
    public void start(String abi) {
        ((PreloadController) host).load((GameInfo) data, abi);
    }

    /** Role 11: ends the preload with the unsupported-engine code. */
    public void fail(String message) {
        ((PreloadController) host).fail(-10100, message);
    }

    /** Role 10: an HTTP check of a network detection answered; the detection ends once every check has. */
    @Override
    public void onSuccess(String body) {
        // In role 10, owner is the DetectionCollector shared by every check of one detection, and
        // fsmProxy is this check's step holder.
        app.detection.DetectionCollector collector = (app.detection.DetectionCollector) owner;
        tech.sud.gip.core.network.detection.NetworkDetectionStepResult result = new tech.sud.gip.core.network.detection.NetworkDetectionStepResult();
        result.msg = "success";
        ((app.detection.DetectionStepHolder) fsmProxy).step.result = result;
        ((app.detection.DetectionStepHolder) fsmProxy).step.status = tech.sud.gip.core.network.detection.NetworkDetectionStatus.COMPLETED;
        // Only successes raise done, and the completion task is posted only by the success that
        // brings done up to total, such as the third of three.
        collector.done++;
        if (collector.done == collector.total) {
            tech.sud.gip.base.ThreadUtils.postUITask(new app.detection.DetectionCompletion(collector, 1));
        }
    }

    /** Role 10: an HTTP check of a network detection failed; the detection ends with that failure. */
    @Override
    public void onFailure(int code, String message) {
        // A failure does not change collector.done; it posts its own result task with the code and
        // message straight away.
        tech.sud.gip.core.network.detection.NetworkDetectionStepResult result = new tech.sud.gip.core.network.detection.NetworkDetectionStepResult();
        result.code = code;
        result.msg = message;
        ((app.detection.DetectionStepHolder) fsmProxy).step.result = result;
        ((app.detection.DetectionStepHolder) fsmProxy).step.status = tech.sud.gip.core.network.detection.NetworkDetectionStatus.COMPLETED;
        tech.sud.gip.base.ThreadUtils.postUITask(new app.core.ResultRunnable(owner, code, message, 2));
    }

    /** Role 1 (owner the PluginInstallTask, fsmProxy the package hash): the unzip is never cancelled from here. */
    @Override
    public boolean isCanceled() {
        return false;
    }

    /**
     * A cancellation reaches the install as a failure with a fixed message.
     */
    @Override
    public void onCanceled() {
        ((app.runtime.PluginInstallTask) owner).onFailure(new Throwable("unzip cancelled"));
    }

    @Override
    public void onProgress(float progress) {
    }

    /** Role 1: the plugin is unpacked; its hash goes into its detail json. */
    @Override
    public void onComplete() {
        ((app.runtime.PluginInstallTask) owner).saveHash((String) fsmProxy);
    }

    /** Role 1: the unzip failed; so does the install. */
    @Override
    public void onError(Exception e) {
        ((app.runtime.PluginInstallTask) owner).onFailure(e);
    }
}
