/*
 * Robolectric tests that drive the library helpers through their public calls and check observable
 * results. They cover camera binding per lifecycle owner and operating mode, and resuming a
 * suspended call from its owner's state. They also cover enum name tables, a class map capped at
 * eight entries, frame streaming, matcher flag bits, rejecting handlers with their registered
 * chains, and two small value types.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Size;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The library fragments through their public calls. */
@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentsTest {
    /**
     * DARK_RED carries an explicit JSON name, while LIGHT_BLUE has a constant body, so its runtime
     * class is an anonymous subclass of Color rather than Color itself.
     */
    enum Color {
        @JsonProperty("dunkelrot") DARK_RED,
        LIGHT_BLUE { }
    }

    /**
     * Builds a provider with initialized services whose coordinator starts in the given operating
     * mode; the tests use 0, which allows binding, and 2, which is refused.
     */
    private static CameraProviderImpl providerInMode(int mode) {
        CameraProviderImpl provider = new CameraProviderImpl();
        provider.cameraCore = new CameraInstance();
        provider.cameraCore.services = new CameraServices();
        provider.cameraCore.services.coordinator.setCameraOperatingMode(mode);
        return provider;
    }

    @Test
    public void bindToLifecycleBindsUseCasesPerOwnerAndSelector() {
        CameraBinder binder = new CameraBinder(new CameraProviderImpl());
        LifecycleHost owner = new LifecycleHost() { };
        CameraSelection back = new CameraSelection() { };
        CameraUseCase preview = new CameraUseCase();
        CameraUseCase capture = new CameraUseCase();
        BoundCamera camera = binder.bindToLifecycle(owner, back, preview);
        // Binding again with the same owner and selector returns the same camera and appends only
        // the new use case, so the order stays preview, then capture.
        assertSame(camera, binder.bindToLifecycle(owner, back, capture, preview));
        assertEquals(List.of(preview, capture), camera.useCases);

        CameraProviderImpl ready = providerInMode(0);
        // bindUseCases on a mode-0 provider moves the coordinator to mode 1, and a later
        // bindToLifecycle then fails with IllegalArgumentException while the mode stays 1.
        CameraProviderImpl.bindUseCases(ready, new LifecycleHost() { }, back, new UseCaseBundle(List.of(preview), List.of()));
        assertThrows(IllegalArgumentException.class, () -> new CameraBinder(ready).bindToLifecycle(owner, back, preview));
        assertEquals(1, ready.cameraCore.services.coordinator.getCameraOperatingMode());
    }

    @Test
    public void bindToLifecycleRefusesUninitializedCoreAndConcurrentMode() {
        CameraProviderImpl uninitialized = new CameraProviderImpl();
        uninitialized.cameraCore = new CameraInstance();
        // A core without services fails with the not-initialized message; the null owner and
        // selector never matter because this check fails first.
        IllegalStateException notReady = assertThrows(IllegalStateException.class,
                () -> new CameraBinder(uninitialized).bindToLifecycle(null, null));
        assertEquals("CameraX not initialized yet.", notReady.getMessage());
        CameraProviderImpl concurrent = providerInMode(2);
        // Mode 2 is refused with UnsupportedOperationException, and the mode is left unchanged.
        assertThrows(UnsupportedOperationException.class, () -> new CameraBinder(concurrent).bindToLifecycle(null, null));
        assertEquals(2, concurrent.cameraCore.services.coordinator.getCameraOperatingMode());
    }

    @Test
    public void onCancelledResumesWithTheOwnersValueOrFailure() {
        SuspendedCall call = new SuspendedCall();
        CancellableResume resume = new CancellableResume(call);
        resume.owner = new Job();
        // A Box state is unwrapped, so the call resumes with "done" rather than the box.
        resume.owner.state = new StateValues.Box("done");
        resume.onCancelled(null);
        assertEquals("done", call.result);
        IllegalStateException failure = new IllegalStateException("boom");
        // A FailedState makes the call resume with a Failures.Failure that holds the very same
        // exception object.
        resume.owner.state = new FailedState(failure);
        resume.onCancelled(null);
        assertSame(failure, ((Failures.Failure) call.result).exception);
        assertFalse(resume.allowsCancel());
    }

    @Test
    public void fromEnumTypeNamesByOrdinal() {
        EnumNameResolver resolver = new EnumNameResolver();
        // Without lowercase writing, a JsonProperty name takes the place of the constant's name
        // and other constants keep their declared names; the table is indexed by ordinal.
        EnumNameTable plain = EnumNameTable.fromEnumType(new MapperSettings(resolver, EnumSet.noneOf(JsonFeature.class)), new ClassInfo(Color.class));
        assertEquals("dunkelrot", plain.values[Color.DARK_RED.ordinal()].text);
        assertEquals("LIGHT_BLUE", plain.values[Color.LIGHT_BLUE.ordinal()].text);
        MapperSettings lower = new MapperSettings(resolver, EnumSet.of(JsonFeature.WRITE_ENUMS_TO_LOWERCASE));
        // Passing the constant body's anonymous class still yields the table for all of Color:
        // lowercase writing turns LIGHT_BLUE into "light_blue", while the explicit name stays as
        // written.
        EnumNameTable constantBody = EnumNameTable.fromEnumType(lower, new ClassInfo(Color.LIGHT_BLUE.getClass()));
        assertEquals("light_blue", constantBody.values[1].text);
        assertEquals("dunkelrot", constantBody.values[0].text);
        // A class that is not an enum gives null instead of a table.
        assertNull(EnumNameTable.fromEnumType(lower, new ClassInfo(String.class)));
    }

    @Test
    public void smallClassMapHoldsUpToEightEntries() {
        MappedValue[] values = new MappedValue[9];
        ClassMap map = new SmallClassMap(null, new ClassEntry[0]);
        Class[] types = {String.class, Integer.class, Long.class, Short.class, Byte.class, Float.class, Double.class, Character.class, Boolean.class};
        // Nine distinct classes are added in order, each through withEntry, which returns the map
        // to keep using.
        for (int i = 0; i < 9; i++) {
            values[i] = new MappedValue();
            map = map.withEntry(types[i], values[i]);
        }
        // The map holds eight entries: the first eight classes are found, and the ninth, Boolean,
        // gives null.
        assertEquals(8, ((SmallClassMap) map).entries.length);
        assertSame(values[7], map.getEntry(Character.class));
        assertSame(values[3], map.getEntry(Short.class));
        assertSame(values[0], map.getEntry(String.class));
        assertNull(map.getEntry(Boolean.class));
        ClassMap two = new SmallClassMap(null, new ClassEntry[0]).withEntry(String.class, values[0]).withEntry(Long.class, values[1]);
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> two.getEntry(Integer.class));
    }

    @Test
    public void streamingAdapterPullsFramesAndMarksStreaming() {
        PendingResult frame = new PendingResult();
        // The source is a lambda that always returns the same frame, so identity checks show that
        // the frame passed through untouched.
        StreamStateObserver observer = new StreamStateObserver(() -> frame);
        StreamingAdapter adapter = new StreamingAdapter(observer);
        // apply hands back the pulled frame and call returns null; after both calls the observer
        // reads STREAMING.
        assertSame(frame, adapter.apply(null));
        assertNull(adapter.call(null));
        assertEquals(StreamState.STREAMING, observer.state);
    }

    @Test
    public void matchTextSetsBitFourKeepingTheLowBits() {
        MatchState state = new MatchState();
        // Flags 11 is binary 1011; after the "cd" call they read 7, binary 0111, so the bit of
        // value 8 was cleared, the bit of value 4 was set and the two low bits were kept.
        state.flags = 11;
        // "cd" occurs at offset 2 of "abcdef", and this call returns false, which ends a search;
        // for "xy" it returns true.
        assertFalse(new TextMatcher("cd").matchText("abcdef", 2, 4, state));
        assertEquals(7, state.flags);
        assertTrue(new TextMatcher("xy").matchText("abcdef", 2, 4, state));
    }

    @Test
    public void rejectingHandlersRegisterTheirChainsAndAlwaysThrow() {
        PrimaryChain chain = null;
        for (PairConsumer handler : new PairConsumer[]{RejectingHandler.INSTANCE, RejectingMapper.INSTANCE, SingleRejectingHandler.INSTANCE}) {
            // Each of the three handlers throws on reject, with a message containing the first
            // argument.
            RuntimeException rejected = assertThrows(RuntimeException.class, () -> handler.reject("wert", "ignored"));
            assertTrue(rejected.getMessage().contains("wert"));
        }
        // Picks the registered chain at level 5 to walk its inner links.
        for (PrimaryChain registered : ChainRegistry.chains) {
            if (registered.level == 5) {
                chain = registered;
            }
        }
        StringBuilder levels = new StringBuilder();
        // Every level down the inner links is attached to PrimaryType, and the levels read 5, 4,
        // 3, 2, 1.
        for (PrimaryChain level = chain; level != null; level = level.inner) {
            levels.append(level.level);
            assertSame(PrimaryType.class, level.type);
        }
        assertEquals("54321", levels.toString());
        // A SecondaryChain at level 4, typed SecondaryType, must also be registered.
        assertTrue(ChainRegistry.chains.stream().anyMatch(c -> c instanceof SecondaryChain && c.level == 4 && c.type == SecondaryType.class));
    }

    @Test
    public void removedWrapperAndImageSizeSpec() {
        // RemovedWrapper.toString wraps the item's own toString in "Removed[...]".
        assertEquals("Removed[item 7]", new RemovedWrapper(new Item() {
            @Override
            public String toString() {
                return "item 7";
            }
        }).toString());
        // The default spec is the shared SpecDefaults.DEFAULT instance itself, not a new
        // SpecConfig.
        assertSame(SpecDefaults.DEFAULT, new ImageSizeSpec(new Size(640, 480), 0).getDefaultSpec());
    }
}
