/*
 * Arguments of WorkflowCommonExtPlugin.onModifyToMsgParams: message parameters in, and as a plug-in changes them.
 */
package kd.sdk.opmc.pbs.business.extpoint.args;

import java.util.Map;

/**
 * Both maps are stored by reference with no copy, so editing the input map in place changes the
 * very map that was passed to setInputMsgParam.
 */
public class ModifyToMsgParamsEventArgs {

    private Map<String, Object> inputMsgParam;

    /**
     * Null until set; nothing here defaults it to the input map.
     */
    private Map<String, Object> outputMsgParam;

    public Map<String, Object> getInputMsgParam() {
        return inputMsgParam;
    }

    public void setInputMsgParam(Map<String, Object> inputMsgParam) {
        this.inputMsgParam = inputMsgParam;
    }

    public Map<String, Object> getOutputMsgParam() {
        return outputMsgParam;
    }

    public void setOutputMsgParam(Map<String, Object> outputMsgParam) {
        this.outputMsgParam = outputMsgParam;
    }
}
