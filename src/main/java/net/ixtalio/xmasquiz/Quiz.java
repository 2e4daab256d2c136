/*
 * Application entry point that runs each screen change as a numbered loading stage on its own
 * thread. doLoadingStage records the stage, starts a thread and blocks until run has copied it.
 * run then frees the images of the screens being left, asks for garbage collection, loads what the
 * target screen needs and hands it to the master canvas. INIT also restores saved progress,
 * question ids and settings, and destroyApp saves them again. The canvases call back into the
 * public methods here to move between screens.
 */
package net.ixtalio.xmasquiz;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import net.ixtalio.api.GMG;
import net.ixtalio.api.MasterCanvas;
import net.ixtalio.api.RunnableCanvas;

/**
 * main
 */

public class Quiz extends MIDlet implements Runnable
{

    // loading stages
    public static final int INIT = 0;
    public static final int MAIN_MENU = 1;
    public static final int NEW_ROUNDS_GAME = 2;
    public static final int NEW_CONTINUOUS_GAME = 3;
    public static final int RESUME_GAME = 4;
    public static final int LOAD_QUESTION_SET = 5;
    public static final int DISPLAY_PROGRESS = 6;
    public static final int DISPLAY_SETTINGS = 7;
    public static final int DISPLAY_HELP = 8;
    public static final int EXIT = 666;

    // threaded loading stage
    public int loadingStage = INIT;

    // display
    public Display display = Display.getDisplay( this );

    // master canvas
    public MasterCanvas masterCanvas;

    // splash screen
    public SplashScreen splashScreen;

    // main menu canvas
    public MenuCanvas menuCanvas;

    // progress canvas
    public ProgressCanvas progressCanvas;

    // help canvas
    public HelpCanvas helpCanvas;

    // question canvas
    public QuestionCanvas questionCanvas;

    // settings canvas
    public SettingsCanvas settingsCanvas;

    /**
     * Runs before startApp: it reads the JAD parameters and puts a loading screen on display while
     * INIT works.
     */
    public Quiz()
    {
        GMG.getJadParameters( this );
        RunnableCanvas.getJadParameters( this );

        masterCanvas = new MasterCanvas();
        masterCanvas.loadResources();
        masterCanvas.start();
        display.setCurrent( masterCanvas );
        masterCanvas.setCanvas( new LoadingScreen(), 1 );
    }

    /**
     * The caller holds the monitor while starting the thread, so the worker cannot enter its
     * synchronized block and call notify until wait releases the monitor; the notification cannot
     * be missed. A second request therefore cannot overwrite loadingStage before the previous
     * worker has read it.
     */
    public synchronized void doLoadingStage( int stage, boolean displayLoadingImage )
    {

        if( displayLoadingImage )
            masterCanvas.displaySpinner( true );

        loadingStage = stage;
        (new Thread( this )).start();

        // wait until the thread has taken its stage, so that a next request can't change it
        try
        {
            wait();
        }
        catch( InterruptedException e )
        {
        }
    }

    public void run()
    {
        int loadingStage;
        synchronized( this )
        {
            // Copying into a local lets the rest of the stage run on the value this thread was
            // started for, even if another stage is requested meanwhile.
            loadingStage = this.loadingStage;
            notify();
        }

        // calling thread may have set up an animated loading icon
        // using masterCanvas...

        // initial stage
        if( loadingStage == INIT )
        {
            // get essential db info
            GameRes.getVersion( this );

            // init clears the cleared flags before loadState overwrites them with any saved ones.
            QuizDB.init();
            // Only the saved id arrays come back here; the question text is read later by
            // RESUME_GAME.
            QuestionsDB.loadState();
            QuizDB.loadState();

            // create the splash screen & display it
            splashScreen = new SplashScreen( this );
            splashScreen.loadResources();

            menuCanvas = new MenuCanvas( this );
            settingsCanvas = new SettingsCanvas( this );
            // Loading settings also applies them to GameRes, which the new-game stage reads for
            // countdown and answer display.
            settingsCanvas.loadSettings();

            questionCanvas = new QuestionCanvas( this );
            questionCanvas.loadState();

            masterCanvas.setCanvas( splashScreen, 1 );

            return;
        }

        // main menu stage
        if( loadingStage == MAIN_MENU )
        {
            // The splash screen is needed only once, so it is discarded for good on the first
            // visit to the menu.
            if( splashScreen != null )
            {
                splashScreen.purgeResources();
                splashScreen = null;
                System.gc();
            }

            questionCanvas.purgeResources();
            settingsCanvas.purgeResources();

            if( helpCanvas != null )
                helpCanvas.purgeResources();

            if( progressCanvas != null )
                progressCanvas.purgeResources();

            System.gc();

            // load some images...

            GameRes.loadResources();

            menuCanvas.loadResources();
            masterCanvas.setCanvas( menuCanvas, 3 );

            return;
        }

        // new game stage

        if( loadingStage == NEW_ROUNDS_GAME || loadingStage == NEW_CONTINUOUS_GAME )
        {
            if( progressCanvas != null )
                progressCanvas.purgeResources();

            settingsCanvas.purgeResources();

            if( helpCanvas != null )
                helpCanvas.purgeResources();

            System.gc();

            GameRes.initSound();

            questionCanvas.loadResources();

            // Rounds games pick 10 ids and continuous games 50; setQuestionIds must come before
            // cacheQuestions, which reads the sorted ids it builds.
            if( loadingStage == NEW_ROUNDS_GAME )
                // rounds game
                QuestionsDB.setQuestionIds( QuizDB.getRandomUnansweredQuestionIds( 10 ) );
            else
                // continuous game
                QuestionsDB.setQuestionIds( QuizDB.getRandomUnansweredQuestionIds( 50 ) );

            QuestionsDB.cacheQuestions();

            if( loadingStage == NEW_ROUNDS_GAME )
                questionCanvas.newGame( QuestionCanvas.GAME_TYPE_ROUNDS, GameRes.setting_countdown, GameRes.setting_show_answers );
            else
                questionCanvas.newGame( QuestionCanvas.GAME_TYPE_CONTINUOUS, GameRes.setting_countdown, GameRes.setting_show_answers );

            masterCanvas.setCanvas( questionCanvas, 3 );

            return;
        }

        if( loadingStage == RESUME_GAME )
        {
            if( progressCanvas != null )
                progressCanvas.purgeResources();

            settingsCanvas.purgeResources();

            if( helpCanvas != null )
                helpCanvas.purgeResources();

            System.gc();

            questionCanvas.loadResources();
            questionCanvas.measureCanvas();

            // After a restart the cache is stale because loadState restores only ids, so the first
            // resume reads the questions file again; later resumes reuse the cache.
            if( !QuestionsDB.questionsCached() )
                QuestionsDB.cacheQuestions();

            masterCanvas.setCanvas( questionCanvas, 3 );

            return;
        }

        // Unlike the other stages this keeps the question canvas on screen, so it switches the
        // spinner off itself once the next question is ready.
        if( loadingStage == LOAD_QUESTION_SET )
        {
            // the number of questions per set is determined within the question canvas
            QuestionsDB.setQuestionIds( QuizDB.getRandomUnansweredQuestionIds( questionCanvas.getQuestionsPerRound() ) );
            QuestionsDB.cacheQuestions();
            questionCanvas.nextQuestion();
            masterCanvas.displaySpinner( false );

            return;
        }

        if( loadingStage == DISPLAY_PROGRESS )
        {
            questionCanvas.purgeResources();
            settingsCanvas.purgeResources();

            if( helpCanvas != null )
                helpCanvas.purgeResources();

            System.gc();

            // The progress and help canvases are created on first use, which is why the other
            // stages check them for null before purging.
            if( progressCanvas == null )
                progressCanvas = new ProgressCanvas( this );

            progressCanvas.loadResources();
            masterCanvas.setCanvas( progressCanvas, 3 );

            return;
        }

        if( loadingStage == DISPLAY_HELP )
        {
            questionCanvas.purgeResources();

            if( progressCanvas != null )
                progressCanvas.purgeResources();

            settingsCanvas.purgeResources();

            System.gc();

            if( helpCanvas == null )
                helpCanvas = new HelpCanvas( this );

            helpCanvas.loadResources();
            helpCanvas.resetScrolling();
            masterCanvas.setCanvas( helpCanvas, 3 );

            return;
        }

        if( loadingStage == DISPLAY_SETTINGS )
        {
            questionCanvas.purgeResources();

            if( progressCanvas != null )
                progressCanvas.purgeResources();

            if( helpCanvas != null )
                helpCanvas.purgeResources();

            System.gc();

            settingsCanvas.loadResources();
            masterCanvas.setCanvas( settingsCanvas, 3 );

        }
    }

    public void startNewGame( int gameType )
    {
        if( gameType == QuestionCanvas.GAME_TYPE_ROUNDS )
            doLoadingStage( NEW_ROUNDS_GAME, true );
        else
            doLoadingStage( NEW_CONTINUOUS_GAME, true );
    }

    public void resumeGame()
    {
        doLoadingStage( RESUME_GAME, true );
    }

    /**
     * Switches straight to the menu without a loading stage, so nothing is purged or loaded here.
     */
    public void displayMainMenu()
    {
        masterCanvas.setCanvas( menuCanvas, 2 );
    }

    public void displayProgress()
    {
        // The spinner is shown only when the canvas does not exist yet or its images were purged.
        doLoadingStage( DISPLAY_PROGRESS, progressCanvas == null || !progressCanvas.resourcesLoaded );
    }

    public void displayHelp()
    {
        doLoadingStage( DISPLAY_HELP, helpCanvas == null || !helpCanvas.resourcesLoaded );
    }

    public void displaySettings()
    {
        doLoadingStage( DISPLAY_SETTINGS, settingsCanvas == null || !settingsCanvas.resourcesLoaded );
    }

    public void loadNextQuestionSet()
    {
        doLoadingStage( LOAD_QUESTION_SET, true );
    }

    public void displayLoading( boolean show )
    {
        masterCanvas.displaySpinner( show );
    }

    public void resetProgress()
    {
        QuizDB.resetProgress();
        questionCanvas.resetGame();
    }

    public boolean canResumeGame()
    {
        return questionCanvas.canResume();
    }

    public void exitApplication()
    {
        // Under MIDP the application manager does not call destroyApp after notifyDestroyed, so
        // state is saved first.
        destroyApp( false );
        notifyDestroyed();
    }

    /**
     * menuCanvas is set by INIT, so a startApp after a pause does not repeat the start-up loading.
     */
    public void startApp()
    {
        // load once the MIDlet is started, when its resources can be found
        if( menuCanvas == null )
            doLoadingStage( INIT, true );
    }
    public void splashScreenCleared()
    {
        doLoadingStage( Quiz.MAIN_MENU, true );
    }

    /**
     * Null checks cover an exit before INIT has created the canvases; the two databases are static
     * and are saved regardless.
     */
    public void destroyApp( boolean unconditional )
    {

        if( questionCanvas != null )
            questionCanvas.saveState();
        QuestionsDB.saveState();
        QuizDB.saveState();

        if( settingsCanvas != null )
            settingsCanvas.saveSettings();

        if( masterCanvas != null )
            masterCanvas.stop();

        GameRes.stopSounds();
    }

    public void pauseApp()
    {
        GameRes.stopSounds();
    }

}
