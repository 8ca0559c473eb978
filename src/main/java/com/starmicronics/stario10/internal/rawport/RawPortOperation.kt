package com.starmicronics.stario10.internal.rawport

internal enum class RawPortOperation {
    Print,
    SettingDevice
}
