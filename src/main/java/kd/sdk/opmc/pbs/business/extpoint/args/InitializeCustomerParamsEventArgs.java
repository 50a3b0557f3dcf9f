/*
 * Arguments of WorkflowCommonExtPlugin.onInitializeCustomerParams: the messages to send and the ones a plug-in keeps.
 */
package kd.sdk.opmc.pbs.business.extpoint.args;

import java.util.List;

import kd.sdk.opmc.pbs.business.workflow.dto.SendMessageDTO;

/**
 * onInitializeCustomerParams returns void, so a plug-in answers by calling setOutputDtoList on
 * this same object rather than by returning a list.
 */
public class InitializeCustomerParamsEventArgs {

    private List<SendMessageDTO> inputDtoList;

    /**
     * Null until set; this class never fills it from inputDtoList, so an empty answer and no
     * answer look different.
     */
    private List<SendMessageDTO> outputDtoList;

    public List<SendMessageDTO> getInputDtoList() {
        return inputDtoList;
    }

    public void setInputDtoList(List<SendMessageDTO> inputDtoList) {
        this.inputDtoList = inputDtoList;
    }

    public List<SendMessageDTO> getOutputDtoList() {
        return outputDtoList;
    }

    public void setOutputDtoList(List<SendMessageDTO> outputDtoList) {
        this.outputDtoList = outputDtoList;
    }
}
