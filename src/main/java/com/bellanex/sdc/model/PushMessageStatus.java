/*
 * Serializable holder of two int statuses, filled from a JSON object's "commentStatus" and
 * "praiseStatus" keys. Unlike the other models here, it has no ORMLite annotations. A missing key
 * gives 0 through optInt.
 */
package com.bellanex.sdc.model;

import java.io.Serializable;

import org.json.JSONObject;

public class PushMessageStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    private int commentStatus;
    private int praiseStatus;

    public int getCommentStatus() {
        return commentStatus;
    }

    public void setCommentStatus(int commentStatus) {
        this.commentStatus = commentStatus;
    }

    public int getPraiseStatus() {
        return praiseStatus;
    }

    public void setPraiseStatus(int praiseStatus) {
        this.praiseStatus = praiseStatus;
    }

    public PushMessageStatus() {
    }

    public PushMessageStatus(JSONObject jsonObject) {
        setCommentStatus(jsonObject.optInt("commentStatus"));
        setPraiseStatus(jsonObject.optInt("praiseStatus"));
    }
}
