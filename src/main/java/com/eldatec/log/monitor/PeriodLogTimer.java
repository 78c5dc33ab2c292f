/*
 * Runs PeriodLogstashLogWriter.writeLog at a fixed period on a java.util.Timer while useYN is
 * true. Spring calls afterPropertiesSet after setting properties, so useYN must already be true
 * then, or nothing runs until reschedule is called. reschedule cancels the current timer and
 * starts a new one.
 */
package com.eldatec.log.monitor;

import com.eldatec.log.monitor.writer.logstash.PeriodLogstashLogWriter;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * 모니터링전용 타이머
 */
public class PeriodLogTimer extends TimerTask implements InitializingBean{

    private Logger logger = LoggerFactory.getLogger(PeriodLogTimer.class);
    
    /**
     * Period in seconds; schedule multiplies it by 1000, so 5 gives a 5000 ms period, and Timer
     * rejects a period of 0 or less.
     */
    private int timerInterval = 5;

    private PeriodLogstashLogWriter logstashLogWriter;
    
    private Timer timer;
    
    private boolean useYN = false;
    
    public PeriodLogTimer(int timerInterval, PeriodLogstashLogWriter logstashLogWriter) {
        this.timerInterval = timerInterval;
        this.logstashLogWriter = logstashLogWriter;
    }
    
    /**
     * 타이머 스케줄에 태운다.
     */
    public void schedule() {
        if (useYN) {
            // The first run happens at once, with an initial delay of 0.
            timer = new Timer();
            // A TimerTask runs on one timer only, so every schedule hands a new task to the new
            // timer, and reschedule works after a cancel.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    PeriodLogTimer.this.run();
                }
            }, 0L, timerInterval * 1000);
            logger.info("Period Logger scheduled: {}s", timerInterval);
        }
    }
    
    public void reschedule() {
        reschedule(timerInterval);
    }
    
    public void reschedule(int timerInterval) {
        this.timerInterval = timerInterval;
        stopTimer();
        
        schedule();
    }
    
    public void stopTimer() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
    }

    public boolean isUseYN() {
        return useYN;
    }

    public void setUseYN(boolean useYN) {
        this.useYN = useYN;
    }



    @Override
    public void afterPropertiesSet() throws Exception {
        schedule();
    }



    @Override
    public void run() {
        // Checked on every tick, so setUseYN(false) stops the writing at once, while the timer
        // thread keeps ticking until stopTimer.
        if (useYN) {
            logstashLogWriter.writeLog();
        }
    }
}
