package com.alrolio

import android.app.Activity
import android.os.Bundle

/**
 * The launcher Activity: it shows the splash screen while the JS side loads.
 */
class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash)
    }
}
