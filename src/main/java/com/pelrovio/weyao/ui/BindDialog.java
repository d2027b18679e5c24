/*
 * Dialog that collects a student ID and password for binding the 教务处 account. onCreate inflates
 * the layout and forwards button taps to the listener set through setOnClickListener, passing the
 * raw text of both fields on confirm. Neither button closes the dialog, so dismissing it is left
 * to the listener.
 */
package com.pelrovio.weyao.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelrovio.weyao.R;

public class BindDialog extends Dialog {
    private EditText etStuId;
    private EditText etStuPwd;
    private Button btnCancel;
    private Button btnBind;

    /**
     * 监听接口，用于返回输入框的信息
     */
    private OnClickListener onClickListener;

    public BindDialog(Context context) {
        super(context);
        setTitle("绑定教务处");
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_bind);

        // 初始化dialog的组件
        etStuId = (EditText) findViewById(R.id.et_stu_id);
        etStuPwd = (EditText) findViewById(R.id.et_stu_pwd);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnBind = (Button) findViewById(R.id.btn_bind);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The listener is not null-checked, so setOnClickListener must be called before
                // either button is tapped.
                onClickListener.onCancelClick();
            }
        });

        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is passed as typed, without trimming, and can be empty.
                onClickListener.onConfirmClick(etStuId.getText().toString(), etStuPwd.getText().toString());
            }
        });
    }


    public interface OnClickListener {
        // 返回学号和密码
        void onConfirmClick(String stuId, String stuPwd);

        // 用户选择取消
        void onCancelClick();
    }
}
