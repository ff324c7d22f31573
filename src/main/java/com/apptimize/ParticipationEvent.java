/*
 * An empty final class that declares no fields or methods.
 */
package com.apptimize;

final class ParticipationEvent {
}
