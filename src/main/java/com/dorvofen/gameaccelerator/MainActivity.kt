package com.dorvofen.gameaccelerator

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.dorvofen.gameaccelerator.data.UpdateApi
import com.dorvofen.gameaccelerator.data.WebsiteApi

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Compose content replaces any XML layout and is rebuilt from scratch when the activity is
        // recreated. Service addresses given in the launch intent replace the built-in ones.
        setContent {
            GameAcceleratorApp(
                apiBaseUrl = intent.getStringExtra(EXTRA_API_BASE_URL) ?: WebsiteApi.API_BASE_URL,
                siteBaseUrl = intent.getStringExtra(EXTRA_SITE_BASE_URL) ?: WebsiteApi.SITE_BASE_URL,
                ipBaseUrl = intent.getStringExtra(EXTRA_IP_BASE_URL) ?: WebsiteApi.IP_BASE_URL,
                updateBaseUrl = intent.getStringExtra(EXTRA_UPDATE_BASE_URL) ?: UpdateApi.UPDATE_BASE_URL,
            )
        }
    }

    companion object {
        const val EXTRA_SITE_BASE_URL = "site_base_url"
        const val EXTRA_API_BASE_URL = "api_base_url"
        const val EXTRA_IP_BASE_URL = "ip_base_url"
        const val EXTRA_UPDATE_BASE_URL = "update_base_url"
    }
}
