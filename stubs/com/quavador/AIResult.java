// Stand-in for the Quavador cloud speech SDK's com.quavador.AIResult (SDK not available):
// one result message of the recogniser.
package com.quavador;

public class AIResult {

    private boolean last;
    private int resultType;
    private Object resultObject;

    /**
     * @param resultType AIConstant.AIENGINE_MESSAGE_TYPE_JSON for a JSON text result
     */
    public AIResult(boolean last, int resultType, Object resultObject) {
        this.last = last;
        this.resultType = resultType;
        this.resultObject = resultObject;
    }

    /** True for the session's final result. */
    public boolean isLast() {
        return last;
    }

    public int getResultType() {
        return resultType;
    }

    public Object getResultObject() {
        return resultObject;
    }
}
