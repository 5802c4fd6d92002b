package com.dorvofen.gameaccelerator

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Compose content replaces any XML layout and is rebuilt from scratch when the activity is
        // recreated.
        setContent {
            GameAcceleratorApp()
        }
    }
}
