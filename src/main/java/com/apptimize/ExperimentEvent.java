package com.apptimize;

final class ExperimentEvent {
}
