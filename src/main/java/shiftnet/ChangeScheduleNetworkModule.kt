package shiftnet

import com.fensaren.project_common.net.NetworkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import shift.api.ShiftApi

/**
 * Provides the shift and attendance API.
 */
@Module
@InstallIn(SingletonComponent::class)
class ChangeScheduleNetworkModule {
    @Provides
    @Singleton
    fun provideShiftApi(): ShiftApi = NetworkManager.apiRetrofit.create(ShiftApi::class.java)
}
