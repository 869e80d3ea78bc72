package net.pririnor.app.models;

import android.widget.EditText;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One account field a task asks the user to fill in (fastjson bean). The EditText that edits
 * the value on screen is kept out of JSON.
 */
public class PlayInfo {
    private String code;
    private String name;
    private String value;
    private String remark;
    private EditText editText;

    public PlayInfo() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @JSONField(serialize = false, deserialize = false)
    public EditText getEditText() {
        return editText;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setEditText(EditText editText) {
        this.editText = editText;
    }
}
