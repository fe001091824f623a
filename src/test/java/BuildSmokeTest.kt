import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BuildSmokeTest {
    @Test fun appStarts() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals("SManga Pro", app.getString(com.calvevia.smangapro.R.string.app_name))
    }
}
