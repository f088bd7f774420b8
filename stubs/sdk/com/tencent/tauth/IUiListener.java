// Stand-in for the QQ open SDK's result callback type (com.tencent.tauth.IUiListener); the app only passes it on.
package com.tencent.tauth;

public interface IUiListener {
}
