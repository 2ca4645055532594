// Stand-in for Hermes' executor factory (React Native host, not served here): it only names the
// JS engine the host chose.
package com.facebook.hermes.reactexecutor;

import com.facebook.react.bridge.JavaScriptExecutorFactory;

public class HermesExecutorFactory implements JavaScriptExecutorFactory {
    @Override
    public String toString() {
        return "JSIExecutor+HermesRuntime";
    }
}
