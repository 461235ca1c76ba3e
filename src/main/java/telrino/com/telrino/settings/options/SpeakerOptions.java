/*
 * Contract for four Observables, each giving one SpeakerOption for a speaker setting; it also
 * extends Repository.
 */
package telrino.com.telrino.settings.options;

import rx.Observable;

import telrino.com.telrino.repository.Repository;

public interface SpeakerOptions extends Repository
{
    Observable<SpeakerOption> offOption();

    Observable<SpeakerOption> autoAnswerOption();

    Observable<SpeakerOption> askOption();

    Observable<SpeakerOption> onOption();

}
