/*
 * Result of a batch workflow operation: code 1 for success and 0 for failure, a summary text, the
 * ids concerned, evaluation object id to process id, per-object detail and per-task error texts.
 */
package kd.opmc.pbs.common.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用结果对象
 */
public class CommonResultBo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Zero by default, which the class treats as failure until setCode(1) or the two-argument
     * constructor sets it.
     */
    private int code;

    private String sumResult;

    /**
     * Collections start empty rather than null, so callers can add to them directly; a setter
     * replaces the instance, and passing null makes the matching getter return null.
     */
    private List<Long> idList = new ArrayList<>(10);

    private Map<Long, Long> resultMap = new HashMap<>(16);

    private Map<Long, String> detailMap = new HashMap<>(16);

    private Map<Long, Map<Long, String>> erroMsgMap = new HashMap<>(16);

    /**
     * Leaves code at 0 (failure) and sumResult null.
     */
    public CommonResultBo() {
    }

    /**
     * For example, new CommonResultBo(1, msg) gives a success with an empty id list and empty
     * maps.
     */
    public CommonResultBo(int code, String sumResult) {
        this.code = code;
        this.sumResult = sumResult;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setSumResult(String sumResult) {
        this.sumResult = sumResult;
    }

    public List<Long> getIdList() {
        return idList;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes by the caller show through
     * getIdList.
     */
    public void setIdList(List<Long> idList) {
        this.idList = idList;
    }

    public Map<Long, Long> getResultMap() {
        return resultMap;
    }

    public void setResultMap(Map<Long, Long> resultMap) {
        this.resultMap = resultMap;
    }

    public void setDetailMap(Map<Long, String> detailMap) {
        this.detailMap = detailMap;
    }

    public Map<Long, Map<Long, String>> getErroMsgMap() {
        return erroMsgMap;
    }

    public void setErroMsgMap(Map<Long, Map<Long, String>> erroMsgMap) {
        this.erroMsgMap = erroMsgMap;
    }
}
