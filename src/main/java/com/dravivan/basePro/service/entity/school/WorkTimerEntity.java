package com.dravivan.basePro.service.entity.school;

/**
 * One operation of the homework timer (start, end, upload) and when it happened.
 */
public class WorkTimerEntity {

    private String homeworkId;
    private long operationTime;
    private WorkTimerOperation workTimerOperation;

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public long getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(long operationTime) {
        this.operationTime = operationTime;
    }

    public WorkTimerOperation getWorkTimerOperation() {
        return workTimerOperation;
    }

    public void setWorkTimerOperation(WorkTimerOperation workTimerOperation) {
        this.workTimerOperation = workTimerOperation;
    }

    /**
     * What the timer did; stored by its ordinal.
     */
    public enum WorkTimerOperation {
        START, END, UPLOAD
    }
}
