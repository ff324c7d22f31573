/*
 * Immutable snapshot of experiment enrollment: the source of experiment data, enrolled and winning
 * variants keyed by string, test ids, the set of enrolled ids, a key set and a list of events. Its
 * main job is reconcile, which compares an old snapshot with a new one and tells an
 * EnrollmentObserver which variants were unenrolled, and why, and which were newly enrolled. Ids
 * are turned into ABVariant objects by getEnrollmentsFor, which looks them up in the
 * ExperimentData returned by getConfigSource. getActiveKeys finds experiments whose conditions
 * match a winner variant. Every unenrollment callback is issued before any enrollment callback.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExperimentState
{
	public static final String TAG = ExperimentState.class.getSimpleName();

	private final ExperimentSource source;
	private final Map<String, Variant> enrolledVariants;
	private final Map<String, Variant> winnerVariants;
	private final Map<String, Long> testIds;
	private final Set<Long> enrolledIds;
	private final Set<String> keys;

	private final List<ConfigFlags> events;

    /**
     * Decoded once at class load: index 1 is passed with the event list to Analytics.logList in
     * the constructor, and index 0 goes to Analytics.logMessage on each getEvents call.
     */
    private static final String[] lookupNames = { decode(""), decode("") };

	public ExperimentState(
			final ExperimentSource source,
			final Map<String, Variant> enrolledVariants,
			final Map<String, Variant> winnerVariants,
			final Map<String, Long> testIds,
			final Set<Long> enrolledIds,
			final Set<String> keys,
			final List<ConfigFlags> events) {
        boolean flag = DebugFlags.flag;
        this.source = source;

        // Each collection is copied and wrapped as unmodifiable, so the getters return the stored
        // views without copying again, and later changes to the caller's collections do not show
        // up here.
        this.enrolledVariants = Collections.unmodifiableMap(new HashMap<>(enrolledVariants));
        this.winnerVariants = Collections.unmodifiableMap(new HashMap<>(winnerVariants));
        this.testIds = Collections.unmodifiableMap(new HashMap<>(testIds));
        this.enrolledIds = Collections.unmodifiableSet(new HashSet<>(enrolledIds));
        this.keys = Collections.unmodifiableSet(new HashSet<>(keys));

		this.events = Collections.unmodifiableList(new ArrayList<>(events));

		// Logs the copied list, so what is logged matches what getEvents returns.
		Analytics.logList(lookupNames[1], this.events);

		try {
			// A null collection argument already fails with NullPointerException in the copy
			// constructors above, so in practice this check only adds the rejection of a null
			// source.
			if (source == null || enrolledVariants == null || winnerVariants == null || testIds == null ||
					enrolledIds == null || keys == null) {
				throw new NullPointerException();
			}
		} catch (NullPointerException e) {
			throw e;
		}

        if (Task.count != 0)
            DebugFlags.flag = !flag;
	}

	/**
	 * Logs a message on every call before returning the unmodifiable list.
	 */
	public List<ConfigFlags> getEvents() {
		Analytics.logMessage(lookupNames[0]);
		return events;
	}

	public ExperimentSource getSource() { return source; }

	public Map<String, Variant> getEnrolledVariants() { return enrolledVariants; }

	public Map<String, Variant> getWinnerVariants() { return winnerVariants; }

	public Set<String> getKeys() { return keys; }

	public Map<String, Long> getTestIds() { return testIds; }

	public Set<Long> getEnrolledIds() { return enrolledIds; }

	/**
	 * Compares the previous and current State and detects what needs to be reported.
	 */
	public static void reconcile(ExperimentState oldState, ExperimentState newState, EnrollmentObserver observer)
    {
        boolean flag = DebugFlags.flag;
		try {
			// With no observer there is nothing to notify, so nothing is computed.
			if (observer == null) {
				return;
			}
		} catch (NullPointerException e) {
			throw e;
		}

		// A null old state counts as having no enrollments, so variants enrolled in the new state
		// are reported as new enrollments.
		Set<Long> oldEnrolledIds = new HashSet<>();

		try {
			if (oldState != null) {
				oldEnrolledIds.addAll(oldState.getEnrolledIds());
			}
		} catch (NullPointerException e) {
			throw e;
		}

		Set<Long> newEnrolledIds = new HashSet<>();
		Set<Long> newVariantIds = new HashSet<>();
		Set<Long> configIds = new HashSet<>();

		// configIds holds the experiment ids of the variants in the new state's configuration, and
		// an old enrollment whose experiment is missing from it is treated as stopped. A null new
		// state leaves these sets empty.
		if (newState != null) {
			newEnrolledIds.addAll(newState.getEnrolledIds());
			ExperimentData config = newState.getConfigSource();
			if (config != null) {
				for (ABVariant variant : config.getVariants()) {
					configIds.add(variant.getExperimentId());
					if (flag)
						break;
				}
			}
		}

		List<ABVariant> oldEnrolledVariants;

		try {
			if (oldState != null) {
				oldEnrolledVariants = oldState.getEnrollmentsFor(oldEnrolledIds);
			} else {
				oldEnrolledVariants = new ArrayList<>();
			}
		} catch (NullPointerException e) {
			throw e;
		}

		// The winner sources come from the new state, so a winner chosen since the old snapshot
		// causes an unenrollment.
		Set<String> activeKeys;

		try {
			if (newState != null) {
				activeKeys = newState.getActiveKeys();
			} else {
				activeKeys = new HashSet<>();
			}
		} catch (NullPointerException e) {
			throw e;
		}

		List<ABVariant> newEnrolledVariants;

		try {
			if (newState != null) {
				newEnrolledVariants = newState.getEnrollmentsFor(newEnrolledIds);
			} else {
				newEnrolledVariants = new ArrayList<>();
			}
		} catch (NullPointerException e) {
			throw e;
		}

		Set<Long> removedIds = new HashSet<>(oldEnrolledIds);
		removedIds.removeAll(newEnrolledIds);

		// Experiment IDs of the variants enrolled in the new state
		for (ABVariant newVariant : newEnrolledVariants) {
			newVariantIds.add(newVariant.getExperimentId());
			if (flag)
				break;
		}

		Set<Long> variantChangedIds = new HashSet<>();
		Set<Long> allOldIds = new HashSet<>();

		// Reasons are tested in a fixed order: winner selected, then stopped, then the same
		// experiment with a different variant, then any other removal, and the first reason that
		// applies is reported. Example: an old variant of experiment 7 has test id 70, and the new
		// enrolled ids are {71}, where 71 resolves to experiment 7. Experiment 7 is in
		// newVariantIds but 70 is not in newEnrolledIds, so VARIANT_CHANGED is sent and 7 is added
		// to variantChangedIds.
		for (ABVariant oldVariant : oldEnrolledVariants)
        {
            try {
                allOldIds.add(oldVariant.getExperimentId());

                if (activeKeys.contains(oldVariant.getExperimentSource()))
                {
                    // this variant experiment was selected as a winner - undo enrollment
                    observer.onUnenrolled(oldVariant, Apptimize.UnenrollmentReason.EXPERIMENT_WINNER_SELECTED);
                    if (!flag)
                        continue;
                }
                if (!configIds.contains(oldVariant.getExperimentId()))
                {
                    // this experiment was stopped - undo enrollment
                    observer.onUnenrolled(oldVariant, Apptimize.UnenrollmentReason.EXPERIMENT_STOPPED);
                    if (!flag)
                        continue;
                }
                if (newVariantIds.contains(oldVariant.getExperimentId())) {
                    // make sure that the new enrollment of the identical experiment didn't change the variant,
                    // if this is the case then treat it as a variant change in order to unenroll from the old variant first
                    if (newEnrolledIds.contains(oldVariant.getTestId()))
                    {
                        if (flag)
                            break;
                        continue;
                    }
                    // not enrolled in the new variant for this experiment - actively undo enrollment
                    observer.onUnenrolled(oldVariant, Apptimize.UnenrollmentReason.VARIANT_CHANGED);

                    // remember that this experiment has to be enrolled in again due to variant change
                    variantChangedIds.add(oldVariant.getExperimentId());
                    if (!flag)
                        continue;
                }
                // experiment enrollment removed due to other reasons
                observer.onUnenrolled(oldVariant, Apptimize.UnenrollmentReason.OTHER);
			} catch (NullPointerException e) {
				throw e;
			}
            if (flag)
                break;
        }

		// Experiment ids of the old enrollments; a new variant whose experiment id is in this set
		// is a continuing enrollment, unless variantChangedIds holds that id too.
		Set<Long> previousIds = new HashSet<>();

		for (ABVariant oldVariant : oldEnrolledVariants) {
			previousIds.add(oldVariant.getExperimentId());
			if (flag)
				break;
		}

		// Continuing the example above: the new variant for test 71 belongs to experiment 7, which
		// is in previousIds but also in variantChangedIds, so onEnrolled is called for it.
		for (ABVariant newVariant : newEnrolledVariants)
        {
            try {
                // enroll if the experiment was not enrolled in previously or its variant changed
                if (!previousIds.contains(newVariant.getExperimentId()) || variantChangedIds.contains(newVariant.getExperimentId()))
                {
                    observer.onEnrolled(newVariant);
                }
            } catch (NullPointerException e) {
				throw e;
			}
            if (flag)
                break;
        }
	}

	/**
	 * Returns null when there is no source or when the source's container is not ExperimentData;
	 * the instanceof check also covers a null container.
	 */
	public ExperimentData getConfigSource()
	{
		ExperimentSource source = getSource();

		try {
			if (source == null) {
				return null;
			}
		} catch (NullPointerException e) {
			throw e;
		}

		ExperimentContainer container = source.getContainer();

		try {
			if (!(container instanceof ExperimentData)) {
				return null;
			}
		} catch (NullPointerException e) {
			throw e;
		}

		return (ExperimentData) container;
	}

	/**
	 * Resolves each id with findVariant on the config source and drops ids that have no variant,
	 * so the list can be shorter than the set, and its order follows the set's iteration order. A
	 * null set or a missing config gives an empty list.
	 */
	public List<ABVariant> getEnrollmentsFor(Set<Long> enrolledIds)
    {
        boolean flag = DebugFlags.flag;
		List<ABVariant> enrollments = new ArrayList<>();

		try {
			if (enrolledIds == null) {
				return enrollments;
			}
		} catch (NullPointerException e) {
			throw e;
		}

		ExperimentData configSource = getConfigSource();

		try {
			if (configSource == null) {
				return enrollments;
			}
		} catch (NullPointerException e) {
			throw e;
		}

		for (Long enrolledId : enrolledIds)
        {
            ABVariant actualReportedEnrollment = configSource.findVariant(enrolledId);
            try {
                if (actualReportedEnrollment != null) {
                    enrollments.add(actualReportedEnrollment);
                }
            } catch (NullPointerException e) {
				throw e;
			}
            if (flag)
                break;
        }

		return enrollments;
	}

	/**
	 * Get all keys for experiments that have a condition among the winner variants
	 */
	public Set<String> getActiveKeys()
    {
        boolean flag = DebugFlags.flag;
		Set<String> activeKeys = new HashSet<>();

		ExperimentData configSource = getConfigSource();
		try {
			if (configSource == null) {
				return activeKeys;
			}
		} catch (NullPointerException e) {
			throw e;
		}

		// Membership is tested with contains, so a condition counts when it equals one of the
		// winner variants. Each experiment's source is added once, because the inner loop stops at
		// the first match.
		Collection<Variant> variants = getWinnerVariants().values();
		for (Experiment experiment : configSource.getExperiments())
        {
            try {
                if (experiment.getConditions() != null || flag) {
                    for (BuildFlags condition : experiment.getConditions()) {
                        try {
                            if (variants.contains(condition)) {
                                activeKeys.add(experiment.getSource());
                                break;
                            }
                        } catch (NullPointerException e) {
							throw e;
						}
                        if (flag)
                            break;
                    }
                }
            } catch (NullPointerException e) {
				throw e;
			}
            if (flag)
                break;
        }
		return activeKeys;
	}

    /**
     * Works like the decode in ExperimentConfig but with its own five key values; for example,
     * position 8 uses 8 % 5 = 3, which picks the fourth key.
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int index = 0;
        // XOR each character with a rotating five-value key
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
