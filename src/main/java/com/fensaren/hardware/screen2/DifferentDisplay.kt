/*
 * A Presentation dialog on a secondary display that also acts as its own lifecycle owner,
 * ViewModel store owner and saved-state owner, so Compose and ViewModel code can run inside it.
 * onCreate restores saved state and marks the lifecycle created. onStart moves it to resumed.
 * onStop destroys the lifecycle, clears the ViewModels and drops both holders, so the next access
 * rebuilds them lazily. Both setContentView overloads attach these owners to the decor view before
 * the content is set.
 */
package com.fensaren.hardware.screen2

import android.app.Presentation
import android.content.Context
import android.os.Bundle
import android.view.Display
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner

class DifferentDisplay(context: Context, display: Display) :
    Presentation(context, display), LifecycleOwner, ViewModelStoreOwner,
    SavedStateRegistryOwner {

    /**
     * Created at construction, so the registry is bound to this owner before onCreate calls
     * performRestore.
     */
    private val savedStateRegistryController = SavedStateRegistryController.create(this)

    /**
     * Nullable backing field. onStop sets it to null, so the next read of lifecycleRegistry builds
     * a fresh registry in its initial state.
     */
    private var _lifecycleRegistry: LifecycleRegistry? = null
    private var _viewModelStore: ViewModelStore? = null

    // 标记 Dialog 是否已 onStop()，供 stateDesc() / isAlive() 判断真实状态。
    @Volatile
    private var isStopped = false

    private val lifecycleRegistry: LifecycleRegistry
        get() {
            if (_lifecycleRegistry == null) {
                _lifecycleRegistry = LifecycleRegistry(this)
            }
            return _lifecycleRegistry!!
        }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    override val savedStateRegistry: SavedStateRegistry
        get() = savedStateRegistryController.savedStateRegistry

    /**
     * Created on first access, and created again after onStop has cleared and dropped the previous
     * store.
     */
    override val viewModelStore: ViewModelStore
        get() {
            if (_viewModelStore == null) {
                _viewModelStore = ViewModelStore()
            }
            return _viewModelStore!!
        }

    fun isStopped(): Boolean = isStopped

    /**
     * Uses window!!, so it throws if the dialog has no window when content is set.
     */
    private fun initViewTreeOwners() {
        // Set the view tree owners before setting the content view so that the inflated view
        // tree can find the owners.
        window!!.decorView.setViewTreeLifecycleOwner(this)
        window!!.decorView.setViewTreeViewModelStoreOwner(this)
        window!!.decorView.setViewTreeSavedStateRegistryOwner(this)
    }

    override fun setContentView(view: View) {
        initViewTreeOwners()
        super.setContentView(view)
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
        initViewTreeOwners()
        super.setContentView(view, params)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isStopped = false
        // The restore runs before the lifecycle event below, so it happens while the owner is not
        // yet started.
        savedStateRegistryController.performRestore(savedInstanceState)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onSaveInstanceState(): Bundle {
        val bundle = super.onSaveInstanceState()
        // Writes the registry state into the same bundle the dialog saves, so that onCreate can
        // read it back through performRestore.
        savedStateRegistryController.performSave(bundle)
        return bundle
    }

    override fun onStart() {
        super.onStart()
        isStopped=false
        // This single call moves the registry from CREATED to RESUMED, and observers receive
        // ON_START on the way.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onStop() {
        // isStopped 在 super.onStop() 之前设为 true。
        isStopped = true
        // ON_DESTROY walks observers down through pause and stop to destroyed before the registry
        // is discarded.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        _lifecycleRegistry = null  // 释放已销毁的 Registry
        // Clearing runs onCleared on every held ViewModel before the store is dropped.
        _viewModelStore?.clear()
        _viewModelStore = null
        super.onStop()
    }
}
