/*
 * Runs ExperienceService.parseExperience on wrapped experience JSON, then runs ValidatorService on
 * the result. Parse failures go to a Kotlin callback instead of being thrown, so each test
 * collects them in a list and returns Unit.INSTANCE; a failed parse returns null. The second test
 * also covers ExperienceVersion parsing and the validation of an empty ARExperience.
 */
package com.mellabex.arsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

/** Reading an experience's JSON and checking its modes before it is offered. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExperienceServiceTest {

    private final ExperienceService service =
            new ExperienceService(RuntimeEnvironment.getApplication(), new Logger("test", null));

    @Test
    public void anExperienceIsReadAndItsEmptyModeIsInvalid() {
        // FRONT_FACE names the uid missing, which is not among the objects, so that mode resolves
        // to nothing.
        String json = "{\"experience\":{\"uid\":\"e1\",\"eyebrowPrompt\":\"Try it\","
                + "\"objects\":[{\"uid\":\"o1\",\"title\":\"Chair\",\"scene\":\"https://localhost/o1.glb\"}],"
                + "\"modes\":{\"BACK_PLACE\":[\"o1\"],\"FRONT_FACE\":[\"missing\"]}}}";
        List<Throwable> errors = new ArrayList<>();
        ARExperience experience = service.parseExperience(json, "key", null, e -> {
            errors.add(e);
            return Unit.INSTANCE;
        });

        assertTrue(errors.isEmpty());
        assertEquals("e1", experience.getUid());
        assertEquals("key", experience.getKey());
        assertEquals("Try it", experience.getEyebrowPrompt());
        assertEquals("Chair", experience.objectsFor(ExperienceMode.BACK_PLACE).get(0).getTitle());
        // Only BACK_PLACE has objects it can resolve, so it is the single grouped mode.
        assertEquals(Collections.singleton(ExperienceMode.BACK_PLACE), experience.groupedModes());

        ValidatorService.Check check = new ValidatorService().validate(experience);
        assertTrue(check.isValid());
        // One empty mode does not fail the experience: validation passes and lists FRONT_FACE as
        // invalid.
        assertEquals(Collections.singletonList(ExperienceMode.FRONT_FACE), check.getInvalidModes());
    }

    @Test
    public void unreadableJsonIsReportedAndGivesNoExperience() {
        List<Throwable> errors = new ArrayList<>();
        assertNull(service.parseExperience("{not json", "key", null, e -> {
            errors.add(e);
            return Unit.INSTANCE;
        }));
        assertEquals(1, errors.size());
        // A version needs numeric parts: 1.x gives null, while 3.1 gives major 3 and minor 1.
        assertNull(ExperienceVersion.parse("1.x"));
        assertEquals(new ExperienceVersion(3, 1), ExperienceVersion.parse("3.1"));
        // An ARExperience built with no data fails validation.
        assertFalse(new ValidatorService().validate(new ARExperience()).isValid());
    }
}
